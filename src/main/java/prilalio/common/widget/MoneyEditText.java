/*
 * An EditText for money amounts: numeric input with a decimal point, at most 12 characters, and a
 * watcher that reshapes the text after each single typed character so it keeps a zero before a
 * leading point, drops stray leading zeros and holds at most two decimals.
 */
package prilalio.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * 支付的输入框
 */

public class MoneyEditText extends AppCompatEditText {
  public MoneyEditText(Context context) {
    super(context);
    init();
  }

  public MoneyEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public MoneyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init(){
    setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
    addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only one-character insertions are handled, so pastes and deletions pass unchanged. Edits
        // made here run the watcher again; typing 0 appends a point, and the re-entry with "0." at
        // start 1 changes nothing.
        if (count == 1) {
          String input = s.toString();
          //起始的0位的输入
          if (start == 0) {
            //如果第一个字是小数点，自动补零
            if (input.startsWith(".")) {
              MoneyEditText.this.getText().insert(0, "0");
            } else if (input.equals("0")) {
              //如果第一个位为0且只有一个0则补一个小数点
              MoneyEditText.this.append(".");
            } else if (input.startsWith("0") && input.indexOf(".") != 1) {
              //如果首位为0且小数点不是第二位，删除首位的0
              MoneyEditText.this.getText().delete(0, 1);
            }
          } else if (start == 1 && input.startsWith("0")) {
            //起始为1的输入，如果当前是首位是0
            //如果当前输入包含小数点
            if (input.contains(".")) {
              //当长度大于2且小数点不是首位是删除0
              if (input.length() > 2) {
                MoneyEditText.this.getText().delete(0, 1);
              }
            } else {
              //首位为0且没有小数点，自动补上
              MoneyEditText.this.getText().insert(1, ".");
            }
          } else if (input.length() > 4 && input.contains(".")) {
            //这里针对输入超过4位时做处理，如果小数点后输入超过2位
            String value = input.substring(input.indexOf("."), s.length());
            // The slice includes the point, so more than three characters means a third decimal:
            // in 12.345 the slice .345 has four and the last character is removed. Texts of four
            // characters or fewer skip this check.
            if (value.length() > 3) {
              //删除最新尾部的一位
              MoneyEditText.this.getText().delete(s.length() - 1, s.length());
            }
          }
        }
      }

      @Override public void afterTextChanged(Editable s) {

      }
    });
  }
}
