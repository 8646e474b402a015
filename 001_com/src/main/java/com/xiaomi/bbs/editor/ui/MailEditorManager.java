/*
 * Connects a MailEditor's formatting toolbar to the editor: init looks up the toolbar buttons in
 * the given root view, wires their clicks, and registers this object as the editor's notifier and
 * focus listener. Style methods build a Style with Style.StyleBuilder and hand it to
 * editor.setStyle, while clear methods remove one style type through editor.clearStyle. The camera
 * and gallery buttons delegate to ImagePicker with the owning fragment, which receives the result.
 * Focus changes on the editor show or hide the bottom bar, and the colour button toggles a
 * ColorImagePanel inside that bar through the cachedViews list.
 */
package com.xiaomi.bbs.editor.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velberia.email.widget.text.IStyleable;
import com.velberia.email.widget.text.MailEditor;
import com.velberia.email.widget.text.Style;
import com.xiaomi.bbs.R;
import com.xiaomi.bbs.editor.util.ImagePicker;
import com.xiaomi.bbs.editor.widget.ColorImagePanel;
import com.xiaomi.bbs.editor.widget.WealthTableLayout;
import com.xiaomi.bbs.util.LogUtil;

import java.util.ArrayList;

/**
 * Must be constructed and then given init before any click, focus or style call, since those use
 * fields that init sets.
 */
public class MailEditorManager implements View.OnClickListener, View.OnFocusChangeListener {
    private MailEditor editor;
    private EditorRootFragment fragment;
    private LinearLayout bottomBar;
    WealthTableLayout wealthTable;
    
    private View rootView;
    private View takePhotoButton;
    private View galleryButton;
    private ImageView colorButton;
    private ImageView boldButton;
    private View alignView;
    private View underlineView;
    private View emojiView;
    private View sizeView;
    private View fontView;

  
    private View[] toolViews;

    ImageButton toolbarButton;
    TextView hintView;

    private ColorImagePanel colorPanel;
    /**
     * Views inserted into bottomBar by the toolbar, kept so clearCachedViews can take them out
     * again; created in init.
     */
    private ArrayList<View> cachedViews;
    private boolean panelShown;

    /**
     * Only stores the editor and the fragment that receives image results; no view is touched
     * until init.
     */
    public MailEditorManager(MailEditor editor, EditorRootFragment fragment) {
        this.editor = editor;
        this.fragment = fragment;

    }

    /**
     * Each looked-up button must exist in rootView, or the setOnClickListener call on it throws
     * NullPointerException.
     */
    public void init(View rootView) {
        this.rootView = rootView;

        takePhotoButton = rootView.findViewById(R.id.compose_toolsbar_media_emoji);
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoTakePhoto();
            }
        });

        galleryButton = rootView.findViewById(R.id.compose_toolsbar_media_picture);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoGalleryPick();
            }
        });
        
        colorButton = (ImageView) rootView.findViewById(R.id.compose_toolsbar_media_color);
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// A second tap on a selected colour button removes the cached panels and deselects
            	// it; otherwise any earlier panel is removed first so only one panel sits in the
            	// bar.
            	if (colorButton.isSelected()) {
            		clearCachedViews();
            		colorButton.setSelected(false);
            	} else {
            		 clearCachedViews();
            		 colorButton.setSelected(true);
            		 // Index 1 places the panel after the bar's first child, so the bar needs at
            		 // least one child already; the panel is recorded so the next clearCachedViews
            		 // removes it.
            		 bottomBar.addView(colorPanel, 1);
                     cachedViews.add(colorPanel);
            	}
							
			
            }
        });
        
        boldButton = (ImageView) rootView.findViewById(R.id.compose_toolsbar_media_bold);
        boldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The selected state mirrors whether FONT_BOLD was last applied through this
            	// button; it is not read back from the editor's text.
            	if (boldButton.isSelected()) {
            		boldButton.setSelected(false);
            		clearFontBold();       		
            	} else {
            		setFontBold();
            		boldButton.setSelected(true);
            	}

            }
        });
        

        // bottomBar is assigned after the click listeners are created, which works because the
        // listeners read it only when clicked.
        bottomBar = (LinearLayout) rootView.findViewById(R.id.editor_bottom);

        editor.registerNotifierListener(this);
        editor.setOnFocusChangeListener(this);
        
       
        
        // cachedViews and colorPanel are created last; the colour listener reads both only at
        // click time.
        cachedViews = new ArrayList<View>();
        

        colorPanel = new ColorImagePanel(rootView.getContext(), this);

    }
    
    public void gotoTakePhoto() {
    	ImagePicker.pickImage(fragment, ImagePicker.FROM_CAMERA);
    }
    
    public void gotoGalleryPick() {
    	ImagePicker.pickImage(fragment);
    }

    private void resetPanels() {
        if (wealthTable != null) {
            wealthTable.setVisibility(View.GONE);
        }
        if (toolbarButton != null) {
            toolbarButton.setSelected(false);
        }
    }
    
    /**
     * Removes each cached view from bottomBar but leaves the list itself unchanged, so the same
     * views are removed again on later calls; a null or empty list skips the loop.
     */
    public void clearCachedViews() {
        if (cachedViews != null && !cachedViews.isEmpty()) {
            LogUtil.d(MailEditorManager.class.getSimpleName(),
                    "cachedViewList.size():" + cachedViews.size());
            for (View cachedView : cachedViews) {
                bottomBar.removeView(cachedView);
            }
        }
    }


    
    public ImageView getColorView() {
    	return colorButton;
    }
    
    /**
     * Each paragraph, font-size and font-colour style first calls setPanelVisible with None, which
     * requests a new layout of rootView, then applies a Style whose type selects the formatting.
     */
    public void setBulletNum() {
    	setPanelVisible(PanelType.None, false);
    	Style style = new Style.StyleBuilder().setType(IStyleable.StyleType.P_NUMBERING).create();
    	editor.setStyle(style);  	  
    }
    
    public void setBullet() {
    	setPanelVisible(PanelType.None, false);
    	 Style style = new Style.StyleBuilder().setType(IStyleable.StyleType.P_BULLET).create();
         editor.setStyle(style);  	  
    }
    
    public void setFontSize(int fontSize) {
    	setPanelVisible(PanelType.None, false);
        // setMainArgument carries the value for the style, here the size passed in; setFontClolr
        // does the same with a colour int.
        Style style = new Style.StyleBuilder().setType(IStyleable.StyleType.FONT_SIZE).setMainArgument(fontSize).create();
        editor.setStyle(style);  	
    }
    
    public void setFontClolr(int color) {
    	setPanelVisible(PanelType.None, false);
        Style style = new Style.StyleBuilder().setType(IStyleable.StyleType.FONT_COLOR).setMainArgument(color).create();
        editor.setStyle(style);  	
    }
    
    /**
     * Bold, underline and italic take no argument and apply straight away without touching the
     * layout.
     */
    public void setFontBold() {
        Style style = new Style.StyleBuilder().setType(IStyleable.StyleType.FONT_BOLD).create();
        editor.setStyle(style);  	
    }
    
    public void setFontUnderline() {
        Style style = new Style.StyleBuilder().setType(IStyleable.StyleType.FONT_UNDERLINE).create();
        editor.setStyle(style);  	
    }
    
    public void setFontItalic() {
        Style style = new Style.StyleBuilder().setType(IStyleable.StyleType.FONT_ITALIC).create();
        editor.setStyle(style);  	
    }
    
    /**
     * Each clear method removes one style type; the bullet variants request a layout afterwards,
     * unlike the font variants.
     */
    public void clearFontBold() {
        editor.clearStyle(IStyleable.StyleType.FONT_BOLD);  	
    }
    
    public void clearFontUnderline() {
        editor.clearStyle(IStyleable.StyleType.FONT_UNDERLINE);  	
    }
    
    public void clearFontItalic() {
        editor.clearStyle(IStyleable.StyleType.FONT_ITALIC);  	
    }
    
    public void clearFontColor() {
        editor.clearStyle(IStyleable.StyleType.FONT_COLOR);  	
    }
    
    public void clearFontSize() {
        editor.clearStyle(IStyleable.StyleType.FONT_SIZE);  	
    }

    public void clearBullet() {
        editor.clearStyle(IStyleable.StyleType.P_BULLET);  	
        setPanelVisible(PanelType.None, false);
    }
    
    public void clearBulletNum() {
        editor.clearStyle(IStyleable.StyleType.P_NUMBERING);  	
        setPanelVisible(PanelType.None, false);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Gaining focus hides the wealth table and deselects the toolbar button before the bar is
     * shown; losing focus hides the bar, which also clears tool selection.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            resetPanels();
        }
        setToolbarVisible(hasFocus);
    }
    
    public static enum PanelType {
        FontSize, FontColor, Bullets, Media, None
    }
    
    /**
     * Requests a new layout of rootView; neither type nor show changes what it does, so every call
     * has the same effect.
     */
    public void setPanelVisible(PanelType type, boolean show) {
        rootView.requestLayout();
    }

    private View createPanelView(Context context) {
    	return null;
    }

    /**
     * Returns the context only when it is itself an Activity; a wrapper around an Activity gives
     * null.
     */
    private Activity unwrapActivity(Context context) {
    	return context instanceof Activity ? (Activity) context : null;
    }

    private void selectTool(int index) {
    }

    private void deselectTool(int index) {
    }

    /**
     * Disabling also drops any selection first, so no tool stays highlighted while disabled.
     */
    private void updatePanelState(boolean enabled) {
        if (enabled) {
            setToolsEnabled(true);
        } else {
            clearToolsSelected();
            setToolsEnabled(false);
        }
    }

    /**
     * Hiding uses GONE so the bar gives up its space; the padding argument is 1 when shown and 0
     * when hidden.
     */
    private void setToolbarVisible(boolean visible) {
        if (!visible) {
            clearToolsSelected();
        }
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        setComposePaddingBottom(visible ? 1 : 0);
    }
    
    public void setComposePaddingBottom(int padding) {
       
    }

    /**
     * The loop is skipped while toolViews is null; clearToolsSelected follows the same rule.
     */
    private void setToolsEnabled(boolean enabled) {
        if (toolViews != null) {
            for (int i = 0; i < toolViews.length; i++) {
                toolViews[i].setEnabled(enabled);
            }
        }
    }

    private void clearToolsSelected() {
        if (toolViews != null) {
            for (int i = 0; i < toolViews.length; i++) {
                toolViews[i].setSelected(false);
            }
        }
    }

}
