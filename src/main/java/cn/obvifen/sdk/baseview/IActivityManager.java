/*
 * Defines what a screen can ask of the host that shows it: pushing and popping views on a stack,
 * closing the window, and reporting login. It also covers toasts, waiting dialogs, title steps,
 * the logo bar and menu items.
 */
package cn.obvifen.sdk.baseview;

import cn.obvifen.sdk.login.QdLoginResult;

public interface IActivityManager {
	void pushViewToStack(BaseView v);

	void popViewFromStackWithUpdatedContent();
	
	void popViewFromStack();

    void finishDialogOrActivity();

    void NewpopViewFromStack();

	void notifyLoginSuccess(QdLoginResult loginResult);

    void showToastMsg(String msg);

    void showWaitingDialog();

    void cancelWaitingDialog();

	void showTitleBar(boolean show);

    void showTitleSteps(int step, int count);

    void setTitleStep1Content(String content);

    void setTitleStep2Content(String content);

    void setTitleDesc(int textId, String textContent);

	void showLogoBar(int type);

    void showMenuItems(int itemId1, int itemId2);

    void setMessBind(boolean isBinding);
}
