package com.ralrovio.android.prilalio.life.widget.gridpasswordview;

/**
 * 密码类型
 *
 */

public enum PasswordType {
    /**
     * 数字
     */
    NUMBER, /**
     * 文本
     */
    TEXT, /**
     * 文本可见
     */
    TEXTVISIBLE, /**
     * 文本web
     */
    TEXTWEB
}
