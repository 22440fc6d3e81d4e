package com.ralrovio.android.prilalio.life.widget.gridpasswordview;

/**
 * 显示密码的接口
 *
 */

interface PasswordView {
    /**
     * 设置当密码更改时侦听器。
     *
     * @param listener onPasswordChangedListener the password changed listener
     */
    void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener listener);

    /**
     * 切换可见性。
     */
    void togglePasswordVisibility();

    /**
     * 密码可见性。
     *
     * @param visible
     */
    void setPasswordVisibility(boolean visible);

    /**
     * 设置密码值。
     *
     * @param password
     */
    void setPassword(String password);

    /**
     * 获取密码值
     *
     * @return 密码
     */
    String getPassWord();

    /**
     * 清除密码。
     */
    void clearPassword();

    /**
     * 设置密码类型。
     *
     * @param type
     */
    void setPasswordType(PasswordType type);

}
