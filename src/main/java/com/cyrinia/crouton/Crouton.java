/*
 * Pairs a text with one of two styles and, on show, hands both to its CroutonView with the
 * matching background color. makeText either takes the text as given or looks it up as a resource
 * through the view's resources.
 */
package com.cyrinia.crouton;

/**
 * A short message shown for a few seconds in a {@link CroutonView}.
 */
public class Crouton {

    public static final int STYLE_ALERT = 0;
    public static final int STYLE_CONFIRM = 1;

    private static final int COLOR_ALERT = 0xFFCC0000;
    private static final int COLOR_CONFIRM = 0xFF669900;

    private final CroutonView mCroutonView;
    private final CharSequence mText;
    private final int mStyle;

    private Crouton(CroutonView croutonView, CharSequence text, int style) {
        mCroutonView = croutonView;
        mText = text;
        mStyle = style;
    }

    public static Crouton makeText(CroutonView croutonView, CharSequence text, int style) {
        return new Crouton(croutonView, text, style);
    }

    public static Crouton makeText(CroutonView croutonView, int textId, int style) {
        return new Crouton(croutonView, croutonView.getResources().getText(textId), style);
    }

    public void show() {
        // Any style other than STYLE_ALERT, including an unknown value, gets the confirm color.
        mCroutonView.show(mText, mStyle == STYLE_ALERT ? COLOR_ALERT : COLOR_CONFIRM);
    }
}
