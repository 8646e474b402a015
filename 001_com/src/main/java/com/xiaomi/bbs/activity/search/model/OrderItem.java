/*
 * A mutable pair of a name and a position that compares by value.
 */
package com.xiaomi.bbs.activity.search.model;

public class OrderItem {

	private String name;
	private int pos;
	public OrderItem(String name, int pos) {
		this.name = name;
		this.pos = pos;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getPos() {
		return pos;
	}
	public void setPos(int pos) {
		this.pos = pos;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Both fields feed the hash: a null name with pos 2 gives 31*(31*1+0)+2 = 963. Changing
		// either field through a setter changes the hash.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + pos;
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		// Equal only for the exact same class with equal names, where two nulls count as equal,
		// and equal pos.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		OrderItem other = (OrderItem) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (pos != other.pos)
			return false;
		return true;
	}
}
