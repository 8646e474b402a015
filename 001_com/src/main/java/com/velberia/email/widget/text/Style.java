/*
 * Holds one text style as a type plus a table of named arguments, with the main argument stored
 * under the type's enum name. A StyleBuilder collects a type and a main argument, and create
 * builds the Style from them. Further arguments can then be added with setArgument. Equality and
 * hashing depend on the type and the argument contents, so equal styles can serve as map keys.
 */
package com.velberia.email.widget.text;

import java.util.Hashtable;
import java.util.Map;

/**
 * Represent style, i.e. bolding, italicizing, foreground coloring
 */
public class Style {

	private IStyleable.StyleType type = IStyleable.StyleType.UNKNOWN;

	/**
	 * Hashtable accepts no null keys or values, so both setters remove the entry instead of
	 * storing null.
	 */
	private Hashtable<Object,Object> arguments = new Hashtable<Object,Object>();

	public static class StyleBuilder{
		private IStyleable.StyleType mType = IStyleable.StyleType.UNKNOWN;
		private Object mMainArgument;

		public StyleBuilder setType(IStyleable.StyleType type){
			mType = type;
			return this;
		}

		public <T> StyleBuilder setMainArgument(T argument){
			mMainArgument = argument;
			return this;
		}
		public Style create()
		{
			Style style = new Style(mType);
			// A null main argument leaves the table empty.
			style.setMainArgument(mMainArgument);
			return style;
		}
	}

	private Style(){}

	private Style(IStyleable.StyleType type){
			this.type = type;
	}
	public IStyleable.StyleType getType() {
		return type;
	}
	
	// main argument stuff
	public <T> T getMainArgument(){
		String main_arg_name = type.getMainArgumentName();
		return (T) arguments.get(main_arg_name);
	}

	public <T> Style setMainArgument(T  main_argument){
		// For FONT_BOLD the key is the string "FONT_BOLD", so setArgument with that same name
		// overwrites the main argument.
		String main_arg_name = type.getMainArgumentName();
		if(main_argument == null){
			arguments.remove(main_arg_name);
		} else {
			arguments.put(main_arg_name,main_argument);
			
		}
		return this;
	}

	/**
	 * Gets  argument by its name
	 * @param  name argument name
	 */
	public <T> T getArgument(Object name){
		return (T)arguments.get(name);
	}

	/**
	 * Sets new argument.
	 * @param  name argument name
	 * @param  argument argument
	 */
	public <T> Style setArgument(Object name, T argument){
		if(argument == null){
			arguments.remove(name);
		} else {
			arguments.put(name,argument);
		}
		return this;
	}
	

	
	@Override
	public int hashCode(){
		if(this.type != null && arguments != null){
			return this.type.hashCode() ^ arguments.hashCode();			
		} else {
			return super.hashCode();
		}
	}

	@Override
	public boolean equals(Object obj) {
		
		if(this == obj){
			return true;
		}
		if(!(obj instanceof Style)){
			return false;
		}

		Style style = (Style)obj;
		if(!type.equals(style.getType())){
			return false;
		}
		
		// Equal sizes plus every entry here matching the other table mean both tables hold the
		// same pairs.
		if(arguments.size() == style.arguments.size()){
			for(Map.Entry<Object,Object> e : arguments.entrySet()){
				if(!e.getValue().equals(style.arguments.get(e.getKey()))){
					return false;
				}
			}
		} else {
			return false;
		}
		
		return true;
	}

	public static final String KEY_IS_DEFAULT = "is_default";
	
	/**
	 * Unknown style
	 */
	public static final Style UNKNOWN = new Style();

}
