/*
 * Drives a custom keyboard in a PopupWindow that feeds characters into a ViolateEditTextLayout,
 * using a table that maps each city character to its allowed letter prefixes, read from the
 * "city_prefixs" asset. The keyboard starts on Chinese characters for box 0 and switches to
 * numbers and letters after a non-alphanumeric key. onPress runs before onKey for a key: it picks
 * the prefix list for a pressed city character and sets letterInputAllowed. onKey then deletes on
 * code -2, or else asks shouldAppendToInput whether the key is barred, and passes permitted keys
 * to highlightKeys and inputChar. At box 1, digits and any letters outside the chosen prefix list
 * are drawn pressed and are rejected.
 */
package com.prilalio.violatepay.widget;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import prilalio.common.app.BaseApplication;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.FileUtils;

import com.prilalio.violatepay.R;
import com.prilalio.violatepay.model.CityPrefix;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton per Activity: a call from another Activity rebuilds the keyboards and popup; later calls
 * from the same Activity only rebind editLayout.
 */
public class ViolatePopupHelper {

	private PopupWindow popupWindow;
	private Keyboard chineseKeyboard;
	private Keyboard numberLetterKeyboard;
	private KeyboardView keyboardView;
	private int screenWidth;
	private boolean popupInitialized = false;
	/**
	 * True after a non-alphanumeric key press and false after an alphanumeric one; onKey reads it
	 * to decide whether to switch to the number/letter keyboard.
	 */
	private boolean letterInputAllowed = true;

	private ViolateEditTextLayout editLayout;

	private Activity activity;

	private static ViolatePopupHelper instance = null;

	/**
	 * Letters allowed in box 1 for the current city character; set by onPress or by the first
	 * show.
	 */
	private List<String> provincePrefixs = null;

	private List<CityPrefix> cityPrefixes;

	/**
	 * Both keyboards are built once per instance; the view starts on the Chinese keyboard with key
	 * previews off, and screenWidth later sets the popup width.
	 */
	private ViolatePopupHelper(Activity activity, ViolateEditTextLayout editLayout) {
		this.activity = activity;
		this.editLayout = editLayout;
		numberLetterKeyboard = new Keyboard(activity, R.xml.number_letter);
		chineseKeyboard = new Keyboard(activity, R.xml.chinese_character);

		keyboardView = (KeyboardView) activity.getLayoutInflater().inflate(R.layout.layout_keyboard, null);
		keyboardView.setKeyboard(chineseKeyboard);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(keyboardListener);

		popupWindow = new PopupWindow(activity);
		popupWindow.setBackgroundDrawable(
				ContextCompat.getDrawable(activity, R.drawable.shape_keyboard_bg)
		);
		screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		loadCityPrefixes();
	}

	public static ViolatePopupHelper getInstance(Activity activity, ViolateEditTextLayout editLayout) {
		if (instance == null || instance.activity != activity) {
			instance = new ViolatePopupHelper(activity, editLayout);
		}
		instance.editLayout = editLayout;
		return instance;
	}

	/**
	 * Parses the asset only while the table is empty, using the application context from
	 * BaseApplication.
	 */
	private void loadCityPrefixes() {
		if (ListUtils.isNullOrEmpty(cityPrefixes)) {
			JsonParser jsonParser = new JsonParser();
			JsonElement jsonElement = jsonParser.parse(FileUtils.readAssetFile(BaseApplication.getInstance(), "city_prefixs"));
			cityPrefixes = GsonUtils.fromJsonElementWithType(
					jsonElement,
					new TypeToken<ArrayList<CityPrefix>>() {}.getType()
			);
		}
	}

	/**
	 * First clears the pressed state of every alphanumeric key. Then, only for a non-alphanumeric
	 * label such as a city character, it presses each labelled key that is not a letter, plus each
	 * letter missing from provincePrefixs. For example, with prefixes ["A", "B"], "C" and "5" are
	 * pressed while "A" stays up. An alphanumeric label only clears the pressed state.
	 */
	private void highlightKeys(String primaryLabel) {
		List<Keyboard.Key> keys = keyboardView.getKeyboard().getKeys();
		// reset
		for (Keyboard.Key key : keys) {
			if (key.label != null) {
				String s = key.label.toString();
				if (isAlphanumeric(s)) {
					if (key.pressed) {
						key.pressed = false;
					}
				}
			}
		}
		if (!isAlphanumeric(primaryLabel)) {
			// 遍历keys key.onPress
			if (ListUtils.isNullOrEmpty(provincePrefixs)) {
				return;
			}
			for (Keyboard.Key key : keys) {
				if (key.label != null) {
					String s = key.label.toString();
					if (isLetter(s)) {
						if (!provincePrefixs.contains(s)) {
							key.onPressed();
						}
					} else {
						key.onPressed();
					}
				}
			}
		}

		keyboardView.invalidateAllKeys();
	}

	/**
	 * Returns true for the same keys highlightKeys draws pressed, and onKey drops them. That
	 * happens only for box 1 (position 1 or a one-character input) when the key is a digit, or a
	 * letter outside provincePrefixs.
	 */
	private boolean shouldAppendToInput(String primaryLabel) {
		boolean append = false;
		if (isAlphanumeric(primaryLabel)) {
			if (isLetter(primaryLabel)) {
				if (editLayout.getInputText().length() == 1
						|| editLayout.getPosition() == 1) {
					if (!provincePrefixs.contains(primaryLabel)) {
						append = true;
					}
				}
			} else {
				append = editLayout.getInputText().length() == 1
						|| editLayout.getPosition() == 1;
			}
		}
		return append;
	}

	KeyboardView.OnKeyboardActionListener keyboardListener = new KeyboardView.OnKeyboardActionListener() {
		@Override
		public void onPress(int primaryCode) {
			// Code -2 is delete and 0 is skipped; any other code is cast to its character, e.g. 65
			// becomes "A".
			if (primaryCode != 0 && primaryCode != -2) {
				String primaryLabel = Character.toString((char) primaryCode);
				if (!isAlphanumeric(primaryLabel)) {
					letterInputAllowed = true;
					if (ListUtils.isNullOrEmpty(cityPrefixes)) {
						return;
					}
					for (CityPrefix cityPrefix : cityPrefixes) {
						if (TextUtils.equals(cityPrefix.city, primaryLabel)) {
							provincePrefixs = cityPrefix.prefix;
							break;
						}
					}
				} else {
					letterInputAllowed = false;
				}
			}
		}

		@Override
		public void onRelease(int primaryCode) {

		}

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			// After a delete, reaching box 0 brings back the Chinese keyboard, and reaching box 1
			// reapplies the box 1 highlighting from the remaining text.
			if (primaryCode == -2) {
				editLayout.deleteChar();
				if (editLayout.getPosition() == 0) {
					keyboardView.setKeyboard(chineseKeyboard);
				} else if (editLayout.getPosition() == 1) {
					String inputStr = editLayout.getInputText();
					highlightKeys(inputStr);
				}
			} else {
				String primaryLabel = Character.toString((char) primaryCode);
				if (isLetter(primaryLabel)) {
					// Lowercase letters are stored uppercase, e.g. code 'a' yields "A".
					primaryLabel = primaryLabel.toUpperCase();
				}
				if (!isAlphanumeric(primaryLabel)) {
					if (letterInputAllowed) {
						// A city character moves the view to numbers and letters for the boxes
						// that follow.
						keyboardView.setKeyboard(numberLetterKeyboard);
					}
				}
				boolean shouldAppendToInput = shouldAppendToInput(primaryLabel);
				if (!shouldAppendToInput) {
					// A city character sets up the box 1 highlighting, while an alphanumeric one
					// clears it.
					highlightKeys(primaryLabel);
					editLayout.inputChar(primaryLabel);
				}
			}
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeUp() {
		}
	};

	/**
	 * The first call finishes the popup setup and picks provincePrefixs. It uses the first input
	 * character when the input has at least two characters, and otherwise the "沪" entry. The
	 * keyboard then follows the position. Box 0 gets Chinese. Box 1 is highlighted from the first
	 * character, or "沪" is written into box 0 if the input is empty. Any later box gets "A", which
	 * only clears highlighting.
	 */
	public void show() {
		if (!popupInitialized) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.ALIGN_BOTTOM, RelativeLayout.TRUE);
			keyboardView.setLayoutParams(lp);
			popupWindow.setWidth(screenWidth);
			popupWindow.setContentView(keyboardView);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			popupInitialized = true;
			for (CityPrefix cityPrefix : cityPrefixes) {
				if (editLayout.getInputText().length() >= 2) {
					String inputStr = editLayout.getInputText().substring(0, 1);
					if (TextUtils.equals(cityPrefix.city, inputStr)) {
						provincePrefixs = cityPrefix.prefix;
						break;
					}
				} else {
					if (TextUtils.equals(cityPrefix.city, "沪")) {
						provincePrefixs = cityPrefix.prefix;
						break;
					}
				}
			}
		}
		/*
         * pupupwindow 在打开时，如果是显示 numberLetter，则需要设置相应板块为突出
         */
		int position = editLayout.getPosition();
		if (position == 0) {
			keyboardView.setKeyboard(chineseKeyboard);
		} else {
			keyboardView.setKeyboard(numberLetterKeyboard);
			if (position == 1) {
				String inputTxt = editLayout.getInputText();
				if (inputTxt.length() >= 1) {
					highlightKeys(inputTxt.substring(0, 1));
				} else {
					editLayout.setInputText("沪");
					highlightKeys("沪");
				}
			} else {
				highlightKeys("A");
			}
		}

		if (popupWindow != null && !popupWindow.isShowing()) {
			// Anchored to the window holding editLayout, at the bottom of the screen.
			popupWindow.showAtLocation(editLayout, Gravity.BOTTOM, 0, 0);

		}
	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public boolean isShowing() {
		return popupWindow != null && popupWindow.isShowing();
	}

	/**
	 * Both checks match exactly one character, so longer strings and Chinese characters give
	 * false.
	 */
	private boolean isLetter(String input) {
		return input.matches("[a-zA-Z]");
	}

	private boolean isAlphanumeric(String input) {
		return input.matches("[A-Za-z0-9]");
	}

}
