/*
 * Builds an Android soft keyboard whose keys are parsed from XML by the platform Keyboard class
 * and then rebuilt as custom-drawn keys. Each parsed key passes through createKeyFromXml into
 * LatinKey. LatinKey rewrites the key's codes and replaces its label with a drawable:
 * SpecialKeyDrawable for a main character with a second one above it, DefaultKeyDrawable for plain
 * text, or IconDrawable around an existing icon. initilize sets the static context, typeface and
 * handler before the superclass parses any key. setImeOptions later relabels the remembered enter
 * key.
 */
package com.zalnotor.custom.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import com.zalnotor.languagehandlers.ArabicHandler;
import com.zalnotor.utils.Utils;
import com.eltefen.km.R;

public class ArabicKeyboard extends Keyboard {
	/**
	 * Static fields, reassigned by every constructor through initilize. Keys read typeface and
	 * arabicHandler while they are being built.
	 */
	private static ArabicHandler arabicHandler;
	/**
	 * Assigned while the superclass constructor parses keys. It has no initializer, so Java does
	 * not reset it after super returns. It stays null when no key's first code is 10, and then
	 * setImeOptions does nothing.
	 */
	private Key mEnterKey;
	private static Context mContext;
	private static Typeface typeface;

	public ArabicKeyboard(Context context, int xmlLayoutResId) {
		// initilize is evaluated as an argument to super, so the statics are set before the
		// superclass parses the layout and calls createKeyFromXml.
		super(initilize(context), xmlLayoutResId);
	}

	public ArabicKeyboard(Context context, int layoutTemplateResId,
			CharSequence characters, int columns, int horizontalPadding) {
		// Same order as the other constructor: the statics are ready before any key from the
		// character template is built.
		super(initilize(context), layoutTemplateResId, characters, columns,
				horizontalPadding);

	}

	private static Context initilize(Context context) {
		ArabicKeyboard.mContext = context;
		arabicHandler = new ArabicHandler();
		typeface = Typeface.createFromAsset(context.getAssets(),
				"typeface.ttf");
		return context;
	}

	@Override
	protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
			XmlResourceParser parser) {
		// Every parsed key is a LatinKey, so the remapping in its constructor applies to the whole
		// layout.
		Key key = new LatinKey(res, parent, x, y, parser);
		// If several keys have 10 as their first code, the last one parsed is the one kept.
		if (key.codes[0] == 10) {
			mEnterKey = key;
		}
		return key;
	}

	// Set the enter key's icon or label for the editor action.
	void setImeOptions(Resources res, int options) {
		if (mEnterKey == null) {
			return;
		}

		// Masking keeps the action bits plus the no-enter flag. For example, IME_ACTION_GO
		// combined with IME_FLAG_NO_ENTER_ACTION matches no case and falls to the default return
		// icon.
		switch (options & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
		case EditorInfo.IME_ACTION_GO:
			mEnterKey.iconPreview = null;
			mEnterKey.icon = null;
			mEnterKey.label = res.getText(R.string.label_go_key);
			break;
		case EditorInfo.IME_ACTION_NEXT:
			mEnterKey.iconPreview = null;
			mEnterKey.icon = null;
			mEnterKey.label = res.getText(R.string.label_next_key);
			break;
		case EditorInfo.IME_ACTION_SEARCH:
			// The search and default branches leave iconPreview as it was, while the label
			// branches clear it.
			mEnterKey.icon = Utils.getDDrawable(mContext, R.drawable.sym_keyboard_search);
			mEnterKey.label = null;
			break;
		case EditorInfo.IME_ACTION_SEND:
			mEnterKey.iconPreview = null;
			mEnterKey.icon = null;
			mEnterKey.label = res.getText(R.string.label_send_key);
			break;
		default:
			mEnterKey.icon = Utils.getDDrawable(mContext, R.drawable.sym_keyboard_return);
			mEnterKey.label = null;
			break;
		}
	}

	class LatinKey extends Key {
		public LatinKey(Resources res, Keyboard.Row parent, int x, int y,
				XmlResourceParser parser) {
			super(res, parent, x, y, parser);
			// Only keys that have codes are rewritten, and only when the keyboard is not shifted.
			// Any other key keeps its XML label and icon.
			if (codes != null && codes.length > 0 && !isShifted()) {
				// Any string chosen below is converted after the switch: its first character
				// becomes the main code and glyph, and its second becomes the second code and the
				// upper glyph.
				String special = null;
				switch (codes[0]) {
				case 113:
					special = "\u062b" + "\u064f";
					break;
				case 119:
					special = "\u0642" + "\u064c";
					break;
				case 101:
					special = "\u0641";
					break;
				case 114:
					special = "\u063a" + "\u0625";
					break;
				case 116:
					special = "\u0639";
					break;
				case 121:
					special = "\u0647";
					break;
				case 117:
					special = "\u062e";
					break;
				case 105:
					special = "\u062d" + "\u061b";
					break;
				case 111:
					special = "\u062c";
					break;
				case 112:
					special = "\u062f";
					break;
				case 97:
					special = "\u064a";
					break;
				case 115:
					special = "\u0628";
					break;
				case 100:
					label = null;
					// special stays null here, so the shared conversion after the switch is
					// skipped. This key sets its own two codes and its own drawable.
					codes = new int[] { Character.valueOf('\u0644'), 65528 };
					icon = new SpecialKeyDrawable(this, typeface, "\u0644",
							 arabicHandler.formatToDisplay("\u0644\u0623"), width, height);
					break;
				case 102:
					special = "\u0627\u0623";
					break;
				case 103:
					special = "\u062a\u0640";
					break;
				case 104:
					special = "\u0646\u060c";
					break;
				case 106:
					special = "\u0645";
					break;
				case 107:
					special = "\u0643";
					break;
				case 108:
					special = "\u0637";
					break;
				case 122:
					special = "\u0631";
					break;
				case 120:
					label = null;
					// Like the case above, this key bypasses the conversion and draws two
					// formatted strings as its main and upper texts.
					codes = new int[] { 65529, 65530 };
					icon = new SpecialKeyDrawable(this, typeface,
							 arabicHandler.formatToDisplay("\u0644\u0627"),
							 arabicHandler.formatToDisplay("\u0644\u0622"),
							width, height);
					break;
				case 99:
					special = "\u0649" + "\u0622";
					break;
				case 118:
					special = "\u0629";
					break;
				case 98:
					special = "\u0648" + ",";
					break;
				case 110:
					special = "\u0632" + ".";
					break;
				case 109:
					special = "\u0638" + "\u061f";
					break;
				case 46: // period
					special = ",.";
					break;
				case 65:
					special = "\u0636" + "\u064e";
					break;
				case 66:
					special = "\u062d" + "\u061b";
					break;
				case 67:
					special = "\u0647";
					break;
				case 68:
					special = "\u0634" + "\u0650";
					break;
				case 69:
					special = "3" + "\u0663";
					break;
				case 70:
					special = "\u0633" + "\u064d";
					break;
				case 71:
					special = "\u0626";
					break;
				case 72:
					special = "\u0621";
					break;
				case 73:
					special = "8" + "\u0668";
					break;
				case 74:
					special = "\u0624";
					break;
				case 75:
					special = "\u0630";
					break;
				case 76:
					special = "-";
					break;
				case 77:
					special = "\u062f";
					break;
				case 78:
					special = "\u062c";
					break;
				case 79:
					special = "9" + "\u0669";
					break;
				case 80:
					special = "0" + "\u0660";
					break;
				case 81:
					special = "1" + "\u0661";
					break;
				case 82:
					special = "4" + "\u0664";
					break;
				case 83:
					// This string has three characters, but the conversion uses only the first two
					// for codes and glyphs.
					special = "\u0635" + "\u064b\u064b";
					break;
				case 84:
					special = "5" + "\u0665";
					break;
				case 85:
					special = "7" + "\u0667";
					break;
				case 86:
					special = "\u062e";
					break;
				case 87:
					special = "2" + "\u0662";
					break;
				case 88:
					special = "\\";
					break;
				case 89:
					special = "6" + "\u0666";
					break;
				case 90:
					special = "=";
					break;
				default:
					// Keys with no mapping keep their meaning. An icon is wrapped, and a label is
					// redrawn as text, so every key ends up with a custom drawable and a null
					// label.
					if (icon != null) {
						special = null;
						label = null;
						icon = new IconDrawable(this, icon, width, height);
					} else {
						special = null;
						String text;
						if (codes.length > 0) {
							text = label.toString();
						} else {
							text = "";
						}
						label = null;
						icon = new DefaultKeyDrawable(this, text, width, height);
					}
					break;
				}
				// For a two-character string "AB", codes become {'A','B'} and the drawable shows A
				// large with B above it. A one-character string gives one code and an empty upper
				// text.
				if (special != null) {
					label = null;
					if (special.length() == 1) {
						codes = new int[] { special.charAt(0) };
						icon = new SpecialKeyDrawable(this, typeface,
								special.substring(0, 1), "", width, height);
					} else if (special.length() >= 2) {
						codes = new int[] { special.charAt(0),
								special.charAt(1) };
						icon = new SpecialKeyDrawable(this, typeface,
								special.substring(0, 1),
								special.substring(1, 2), width, height);
					} else {
						// Reached only for an empty string. The key then has no codes and draws
						// nothing.
						codes = new int[] {};
						icon = new SpecialKeyDrawable(this, typeface, "", "",
								width, height);
					}
				}

			}
		}

		/*
		 * @see android.inputmethodservice.Keyboard.Key#isInside(int, int)
		 */
		@Override
		public boolean isInside(int x, int y) {
			// For a key whose first code is KEYCODE_CANCEL, the touch y is reduced by 10 before
			// the hit test. This moves the key's touch area 10 pixels down.
			return super.isInside(x, codes[0] == KEYCODE_CANCEL ? y - 10 : y);
		}

		/*
		 * @see android.inputmethodservice.Keyboard.Key#onReleased(boolean)
		 */
		@Override
		public void onReleased(boolean inside) {
			// Adds nothing to the base behaviour.
			super.onReleased(inside);
		}
	}

	// Draws a key's main character with a secondary character above it.
	class SpecialKeyDrawable extends Drawable {
		/**
		 * Both paints share style and typeface but have different sizes and colours. The upper
		 * paint's text is drawn second, over the main text.
		 */
		private final Paint paintMain;
		private final Paint paintUpper;
		private final String textMain;
		private final String textUpper;
		private final LatinKey latinKey;
		private Paint.FontMetrics fmMain;
		private Paint.FontMetrics fmUpper;

		public SpecialKeyDrawable(LatinKey latinKey, Typeface typeface,
				String textMain, String textUpper, int width, int height) {
			super();
			this.latinKey = latinKey;
			this.textMain = textMain;
			this.textUpper = textUpper;
			paintMain = new Paint();
			paintMain.setAntiAlias(true);
			paintMain.setFakeBoldText(true);
			paintMain.setStyle(Style.FILL);
			paintMain.setTextAlign(Align.CENTER);
			paintMain.setTypeface(typeface);
			// Copied before the sizes are set, so the upper paint inherits anti-aliasing, bold,
			// centre alignment and typeface. Example: for a key height of 100, the main size is 50
			// and the upper size is 45.
			paintUpper = new Paint(paintMain);
			paintMain.setTextSize(height * 0.5f);
			paintUpper.setTextSize(height * 0.45f);
			Rect bounds = new Rect();
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = width;
			bounds.bottom = height;
			// The bounds match the key size, and the intrinsic width and height report these
			// bounds.
			setBounds(bounds);
			// Metrics are cached once because text sizes never change after construction. Colours
			// set in draw do not affect them.
			fmMain = paintMain.getFontMetrics();
			fmUpper = paintUpper.getFontMetrics();
		}

		@Override
		public int getIntrinsicWidth() {
			return getBounds().width();
		}

		@Override
		public int getIntrinsicHeight() {
			return getBounds().height();
		}

		@Override
		public void draw(Canvas canvas) {
			// Colours are chosen on every draw from the key's pressed state, so the same drawable
			// shows both states.
			if (latinKey.pressed) {
				paintMain.setColor(Color.WHITE);
				paintUpper.setColor(0xFF0000FF);
			} else {
				paintMain.setColor(Color.BLACK);
				paintUpper.setColor(0xFF06A8E1);
			}

			Rect bounds = getBounds();
			// Integer division runs first. For height 100, 100*4/5 is 80, and subtracting half of
			// ascent plus descent (ascent is negative) centres the glyph vertically on y=80.
			float tempYmain = bounds.height() * 4 / 5 - (fmMain.ascent + fmMain.descent) / 2;
			canvas.drawText(textMain, bounds.width() / 2, tempYmain, paintMain);
			float tempYupper;
			// The upper row depends on which character it is. For height 100 the rows are 57
			// (4/7), 30 (3/10), 33 (1/3) or 42 (3/7) before the metric offset.
			if ("\u064f".equals(textUpper) || "\u064c".equals(textUpper)
					|| "\u064b".equals(textUpper) || "\u064e".equals(textUpper)) {
				tempYupper = bounds.height() * 4 / 7
						- (fmUpper.ascent + fmUpper.descent) / 2;
			} else if ("\u064d".equals(textUpper) || "\u0650".equals(textUpper)) {
				tempYupper = bounds.height() * 3 / 10
						- (fmUpper.ascent + fmUpper.descent) / 2;
			} else if ("\u0625".equals(textUpper)) {
				tempYupper = bounds.height() / 3
						- (fmUpper.ascent + fmUpper.descent) / 2;
			} else {
				tempYupper = bounds.height() * 3 / 7
						- (fmUpper.ascent + fmUpper.descent) / 2;
			}
			canvas.drawText(textUpper, bounds.width() / 2, tempYupper, paintUpper);
		}

		@Override
		public void setAlpha(int alpha) {
			// Only the main paint receives alpha and colour filters; the upper text is unaffected.
			paintMain.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paintMain.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			// Always reports opaque, whatever is drawn.
			return PixelFormat.OPAQUE;
		}
	}

	/**
	 * Draws a key's original label text centred in the key with the default typeface, black
	 * normally and white when pressed.
	 */
	class DefaultKeyDrawable extends Drawable {
		private final LatinKey latinKey;
		private final String textMain;
		private final Paint paintMain;
		private Paint.FontMetrics fmMain;

		public DefaultKeyDrawable(LatinKey latinKey, String textMain,
				int width, int height) {
			super();
			this.latinKey = latinKey;
			this.textMain = textMain;
			paintMain = new Paint();
			paintMain.setAntiAlias(true);
			paintMain.setFakeBoldText(true);
			paintMain.setStyle(Style.FILL);
			paintMain.setTextAlign(Align.CENTER);
			paintMain.setTypeface(Typeface.DEFAULT);
			// Longer labels are sized from the smaller side. Example: width 80, height 120, label
			// "abc" gives 80*0.30 = 24, while a single character gives 120*0.35 = 42.
			if (textMain.length() > 1) {
				paintMain.setTextSize(Math.min(width, height) * 0.30f);
			} else {
				paintMain.setTextSize(height * 0.35f);
			}
			Rect bounds = new Rect();
			bounds.left = 0;
			bounds.top = 0;
			bounds.right = width;
			bounds.bottom = height;
			setBounds(bounds);
			fmMain = paintMain.getFontMetrics();
		}

		@Override
		public int getIntrinsicWidth() {
			return getBounds().width();
		}

		@Override
		public int getIntrinsicHeight() {
			return getBounds().height();
		}

		@Override
		public void draw(Canvas canvas) {
			if (latinKey.pressed) {
				paintMain.setColor(Color.WHITE);
			} else {
				paintMain.setColor(Color.BLACK);
			}

			Rect bounds = getBounds();
			// Centres the text vertically on the key's middle. For height 120 that is y=60 before
			// the metric offset.
			float tempYmain = bounds.height() / 2
					- (fmMain.ascent + fmMain.descent) / 2;
			canvas.drawText(textMain, bounds.width() / 2, tempYmain, paintMain);
		}

		@Override
		public void setAlpha(int alpha) {
			paintMain.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paintMain.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}
	}

	/**
	 * Passes drawing, sizing, alpha and colour filters through to the wrapped icon.
	 */
	class IconDrawable extends Drawable {
		private final Drawable drawable;
		@SuppressWarnings("unused")
		private final LatinKey latinKey;

		public IconDrawable(LatinKey latinKey, Drawable drawable, int width,
				int height) {
			super();
			this.latinKey = latinKey;
			this.drawable = drawable;
			// Bounds are copied from the wrapped drawable as it stands at construction.
			setBounds(drawable.getBounds());
		}

		@Override
		public int getIntrinsicWidth() {
			return drawable.getIntrinsicWidth();
		}

		@Override
		public int getIntrinsicHeight() {
			return drawable.getIntrinsicHeight();
		}

		@Override
		public void draw(Canvas canvas) {
			// The wrapped drawable draws within its own bounds.
			drawable.draw(canvas);
		}

		@Override
		public void setAlpha(int alpha) {
			drawable.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			drawable.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}

	}
}
