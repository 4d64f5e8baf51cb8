/*
 * Builds and shows the app's two-button confirmation dialogs, each one a DialogTwoButton. Every
 * method reads its title and message from string resources, some filled in with caller values
 * through String.format. It calls show(), then attaches OK and cancel click listeners; most of
 * these run the caller's callback, skipping a null one, and then dismiss the dialog. Errors thrown
 * while the dialog is being set up go to the caller's ExceptionCallback when one is given, and
 * otherwise to the stack trace. The only shared state is the lazily created singleton, plus the
 * static DialogTwoButton.instance that two of the file-append methods close before they open their
 * own dialog.
 */
package zenrarex.com.flyingfile.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import java.text.SimpleDateFormat;
import java.util.List;

import zenrarex.com.flyingfile.FlyingFileConst;
import zenrarex.com.flyingfile.model.FileItem;
import zenrarex.com.flyingfile.util.UnitTransfer;
import zenrarex.com.tmfilemanager.R;

public class DialogTwoButtonUtil {

    /**
     * Shared instance handed out by getInstance. The class has no other fields, so every call
     * behaves the same whichever instance it runs on.
     */
    private static DialogTwoButtonUtil instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DialogTwoButtonUtil getInstance() {
        if (instance == null) {
            instance = new DialogTwoButtonUtil();
        }
        return instance;
    }

    /**
     * Callback used only by showSyncCheck, and only for its OK button. It receives the dialog
     * itself, so a handler can read the dialog's widgets, such as the checkbox whose checked state
     * lives in its tag, before the dialog is dismissed.
     */
    public interface ButtonCallback2 {
        void onButtonClick(DialogTwoButton dialog);
    }

    public void showNothing(Context context, TwoButtonDialogOKCallback okBtnCallback, TwoButtonDialogCancelCallback cancelBtnCallback, ExceptionCallback exceptionCallback) {
    }

    /**
     * Shows a non-cancelable dialog with the password title and the caller's message. Each button
     * runs its callback and only then calls dismiss(), so the callback receives a dialog that is
     * still showing. Only exceptions raised while the dialog is being built reach
     * exceptionCallback. Exceptions thrown later inside a click handler run outside this try block
     * and are not caught here.
     */
    public void showDialog(final Context context, String Msg, final TwoButtonDialogOKCallback okBtnCallback, final TwoButtonDialogCancelCallback cancelBtnCallback, ExceptionCallback exceptionCallback) {
        try {
            String title = context.getString(R.string.Dialog_Password_Title);

            final DialogTwoButton dlg = new DialogTwoButton(context, title, Msg, 2);
            dlg.setCancelable(false);
            dlg.show();
            // Cancel path: runs the optional cancel callback first, then closes the dialog.
            dlg.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelBtnCallback != null)
                        cancelBtnCallback.onCancel(dlg);
                    dlg.dismiss();
                }
            });
            // OK path: same order as cancel, callback first and dismiss second.
            dlg.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (okBtnCallback != null)
                        okBtnCallback.onOK(dlg);
                    dlg.dismiss();
                }
            });
        } catch (Exception e) {
            // A null exceptionCallback means a setup failure is silently dropped and no dialog
            // appears.
            if (exceptionCallback != null)
                exceptionCallback.onException(e);
        }
    }

    /**
     * Password prompt with a text field. Unlike the other methods, OK closes the dialog only when
     * onOKisDissmiss is true. When it is false, okBtnCallback must dismiss the dialog itself, for
     * example after checking the typed text, or the dialog stays on screen. Cancel always
     * dismisses.
     */
    public void showInputPassword(final Context context, final TwoButtonDialogOKCallback okBtnCallback, final TwoButtonDialogCancelCallback cancelBtnCallback, final boolean onOKisDissmiss, ExceptionCallback exceptionCallback) {
        try {
            String title = context.getString(R.string.Dialog_Password_Title);
            String contents = context.getString(R.string.Dialog_Password_Content);

            final DialogTwoButton dlg = new DialogTwoButton(context, title, contents, 2);
            dlg.setCancelable(false);
            dlg.show();
            // Adds the input field with the password input variation. This is called after show(),
            // in the same order the other methods use for their listeners.
            dlg.setEditText(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            dlg.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelBtnCallback != null)
                        cancelBtnCallback.onCancel(dlg);
                    dlg.dismiss();
                }
            });
            dlg.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (okBtnCallback != null)
                        okBtnCallback.onOK(dlg);

                    // With onOKisDissmiss false, pressing OK again calls okBtnCallback again on
                    // the same dialog.
                    if (onOKisDissmiss)
                        dlg.dismiss();
                }
            });
        } catch (Exception e) {
            if (exceptionCallback != null)
                exceptionCallback.onException(e);
        }
    }

    /**
     * Asks whether to run a folder sync. The message says how many files are pending and their
     * total size, and when a previous sync time is known it also gives that time. OK calls
     * btnCallback and dismisses; cancel only dismisses. Any failure, including a null fileList or
     * a short backupSize array, is printed and no dialog is shown, because the dialog is created
     * only after all the strings are built.
     */
    public void showSyncCheck(final Context context, final ButtonCallback2 btnCallback, long Datetime, List<FileItem> fileList, String[] backupSize) {
        try {
            // Datetime is a millisecond timestamp; DateFormat.format accepts the boxed Long as a
            // Number. The pattern uses the default locale and time zone. The string is used only
            // when Datetime is not 0.
            String strDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Datetime);
            long tot_syncro_size = 0;
            // Adds up FileItem.length() for every item. Example: items of 1024 and 2048 give 3072.
            // An empty list gives 0, and the message then reports zero files.
            for (int i = 0; i < fileList.size(); i++) {
                tot_syncro_size += fileList.get(i).length();
            }
            // The byte total is turned into display text by UnitTransfer, and that text is what
            // both warning strings show.
            String syncro_size = UnitTransfer.getInstance().memoryConverse2(tot_syncro_size);
            String syncro_warning = "";
            // Datetime 0 selects syncro_warring2 with (count, size). Any other value selects
            // syncro_warring1 with (date string, count, size). Example: 2 files and a nonzero time
            // give syncro_warring1 filled with the formatted date, 2 and the converted size.
            if (Datetime == 0)
                syncro_warning = String.format(context.getString(R.string.syncro_warring2), fileList.size(), syncro_size);
            else
                syncro_warning = String.format(context.getString(R.string.syncro_warring1), strDateTime, fileList.size(), syncro_size);

            // backupSize[0] must parse as an integer and backupSize[1] must exist. Otherwise
            // Integer.valueOf or the array access throws, and the catch below runs before any
            // dialog is created.
            String backup_description = String.format(context.getString(R.string.backup_description_all), Integer.valueOf(backupSize[0]), backupSize[1]);


            final DialogTwoButton dlg = new DialogTwoButton(context, context.getString(R.string.opt_title_syncro_folder), syncro_warning, 2);
            dlg.setCancelable(false);
            dlg.show();

            // OK is the only path that calls btnCallback. The callback runs before dismiss(), so
            // it can still inspect the dialog.
            dlg.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick(dlg);
                    }
                    dlg.dismiss();
                }
            });

            // The checkbox is set up only when there was a previous sync and at least one file.
            // Example: Datetime 0 with 5 files, or a nonzero time with an empty list, shows no
            // checkbox, and the backup description is then not used.
            if (Datetime != 0 && fileList.size() != 0) {
                final ImageButton ib_Check = dlg.getCheckBox();
                // The tag must hold a Boolean before the first click, because the click handler
                // casts getTag() to boolean. A null tag would throw there, outside this try block.
                ib_Check.setTag(false);
                ib_Check.setImageResource(R.drawable.fileview_uncheck);
                dlg.setOnCheckboxListener(backup_description, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips both the stored state and the icon together, so the picture always
                        // matches the tag that callers read.
                        if ((boolean) ib_Check.getTag()) {
                            ib_Check.setImageResource(R.drawable.fileview_uncheck);
                            ib_Check.setTag(false);
                        } else {
                            ib_Check.setImageResource(R.drawable.fileview_check);
                            ib_Check.setTag(true);
                        }
                    }
                });
            }

            // Cancel runs no callback, so a caller learns nothing when the user declines.
            dlg.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });

        } catch (Exception e) {
            // This method takes no ExceptionCallback, so a failure is only printed and the caller
            // is not told.
            e.getStackTrace();
            e.printStackTrace();
        }
    }

    /**
     * Asks before transferring files over a mobile data network. Message text is left-aligned.
     * Each button runs its optional callback and then dismisses.
     */
    public void showMobileNetworkFileTransfer(Context context, TwoButtonDialogOKCallback okBtnCallback, TwoButtonDialogCancelCallback cancelBtnCallback, ExceptionCallback exceptionCallback) {
        try {
            String dialog_Msg = context.getString(R.string.MobileNetworkDataTransferContents);
            final DialogTwoButton dlgTwoButton = new DialogTwoButton(context, context.getString(R.string.dialog_3g_lte_title), dialog_Msg, 2);
            dlgTwoButton.show();
            // Alignment is set after show(), like the listeners.
            dlgTwoButton.setContentsAlign(Gravity.LEFT);
            dlgTwoButton.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (okBtnCallback != null)
                        okBtnCallback.onOK(dlgTwoButton);
                    dlgTwoButton.dismiss();
                }
            });

            dlgTwoButton.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelBtnCallback != null)
                        cancelBtnCallback.onCancel(dlgTwoButton);
                    dlgTwoButton.dismiss();
                }
            });
        } catch (Exception e) {
            if (exceptionCallback != null)
                exceptionCallback.onException(e);
        }
    }

    /**
     * Asks whether to continue, with the app name as title. It follows the usual
     * callback-then-dismiss order.
     */
    public void showFileIDAppend(Context context, TwoButtonDialogOKCallback okBtnCallback, TwoButtonDialogCancelCallback cancelBtnCallback, ExceptionCallback exceptionCallback) {
        try {
            String title = context.getString(R.string.app_name);
            String message = context.getString(R.string.Cloud_Caption_Continue_Contents);

            final DialogTwoButton dlg = new DialogTwoButton(context, title, message, 2);
            dlg.show();
            dlg.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (okBtnCallback != null)
                        okBtnCallback.onOK(dlg);
                    dlg.dismiss();
                }
            });

            dlg.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelBtnCallback != null)
                        cancelBtnCallback.onCancel(dlg);
                    dlg.dismiss();
                }
            });
        } catch (Exception e) {
            if (exceptionCallback != null)
                exceptionCallback.onException(e);
        }
    }

    /**
     * Delete confirmation. The OK button is relabeled with the delete caption, while the cancel
     * button keeps its default label.
     */
    public void showFileDelete(Context context, TwoButtonDialogOKCallback okBtnCallback, TwoButtonDialogCancelCallback cancelBtnCallback, ExceptionCallback exceptionCallback) {
        try {
            String title = context.getString(R.string.delete_file_title);
            String message = context.getString(R.string.FileView_Delete_Msg);

            final DialogTwoButton alertDlg = new DialogTwoButton(context, title, message, 2);

            alertDlg.show();
            // The labelled overload of setOnOkListener sets the button text and its click action
            // in one call.
            alertDlg.setOnOkListener(context.getString(R.string.DarkBlue_Caption_Delete), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (okBtnCallback != null)
                        okBtnCallback.onOK(alertDlg);
                    alertDlg.dismiss();
                }
            });

            alertDlg.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelBtnCallback != null)
                        cancelBtnCallback.onCancel(alertDlg);
                    alertDlg.dismiss();
                }
            });
        } catch (Exception e) {
            if (exceptionCallback != null)
                exceptionCallback.onException(e);
        }
    }

    /**
     * Asks whether to disconnect from the Wi-Fi Direct peer named by cur_client.
     */
    public void showFinishWifiDirect(Context context, String cur_client, TwoButtonDialogOKCallback okBtnCallback, TwoButtonDialogCancelCallback cancelBtnCallback, ExceptionCallback exceptionCallback) {
        try {
            // cur_client is substituted into the message format. A format needing more arguments
            // throws here, which is reported through exceptionCallback.
            String dialog_msg = String.format(context.getString(R.string.MtoM_CloseDialogMessage), cur_client);
            String title = context.getString(R.string.dialog_title_disconnect);

            // The fourth constructor argument is taken from the ordinal of an enum constant, where
            // the other methods pass a literal. Reordering the DialogColor constants changes the
            // value passed here.
            final DialogTwoButton dlg = new DialogTwoButton(context, title, dialog_msg, FlyingFileConst.DialogColor.COLORMODE_LIME.ordinal());

            dlg.show();
            dlg.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (okBtnCallback != null)
                        okBtnCallback.onOK(dlg);

                    dlg.dismiss();
                }
            });

            dlg.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelBtnCallback != null)
                        cancelBtnCallback.onCancel(dlg);
                    dlg.dismiss();
                }
            });
        } catch (Exception e) {
            if (exceptionCallback != null)
                exceptionCallback.onException(e);
        }
    }

    /**
     * Confirms permanent deletion of files removed by a swipe. Cancel is wired before OK here,
     * which has no effect on behavior because each listener belongs to its own button.
     */
    public void showFileDeleteSwipeAlert(Context context, TwoButtonDialogOKCallback okBtnCallback, TwoButtonDialogCancelCallback cancelBtnCallback, ExceptionCallback exceptionCallback) {
        try {
            String title = context.getString(R.string.dialog_title_complate_delete);
            String message = context.getString(R.string.File_Swipe_AlertMessage);

            final DialogTwoButton comfirmDlg = new DialogTwoButton(context, title, message, 2);
            comfirmDlg.show();
            comfirmDlg.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelBtnCallback != null)
                        cancelBtnCallback.onCancel(comfirmDlg);
                    comfirmDlg.dismiss();
                }
            });

            comfirmDlg.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (okBtnCallback != null)
                        okBtnCallback.onOK(comfirmDlg);
                    comfirmDlg.dismiss();
                }
            });
        } catch (Exception e) {
            if (exceptionCallback != null)
                exceptionCallback.onException(e);
        }
    }

    /**
     * Shown when loading the file list timed out. OK is relabeled Retry and cancel is relabeled
     * Cancel. Both run their callback and then dismiss.
     */
    public void showFileListTimeout(Context context, TwoButtonDialogOKCallback okBtnCallback, TwoButtonDialogCancelCallback cancelBtnCallback, ExceptionCallback exceptionCallback) {
        try {
            String title = context.getString(R.string.dialog_title_non_connect);
            String dialog_Msg = context.getString(R.string.FileView_FileList_TimeoutMessage_Contents);
            final DialogTwoButton dlg_FileListTimeout = new DialogTwoButton(context, title, dialog_Msg, 2);
            dlg_FileListTimeout.show();
            // OK is relabeled Retry; okBtnCallback is expected to start the retry.
            dlg_FileListTimeout.setOnOkListener(context.getString(R.string.Caption_Button_Retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (okBtnCallback != null)
                        okBtnCallback.onOK(dlg_FileListTimeout);
                    dlg_FileListTimeout.dismiss();
                }
            });

            // Cancel gets an explicit caption through the labelled overload.
            dlg_FileListTimeout.setOnCancelListener(context.getString(R.string.Caption_Button_Cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelBtnCallback != null)
                        cancelBtnCallback.onCancel(dlg_FileListTimeout);
                    dlg_FileListTimeout.dismiss();
                }
            });

        } catch (Exception e) {
            if (exceptionCallback != null)
                exceptionCallback.onException(e);
        }
    }

    /**
     * Connection failure prompt that returns the dialog, so the caller can close it from code, for
     * example when a connection arrives by another route. It returns null when setup fails.
     */
    public DialogTwoButton showConnectRetry(Context context, TwoButtonDialogOKCallback okBtnCallback, TwoButtonDialogCancelCallback cancelBtnCallback, ExceptionCallback exceptionCallback) {
        try {
            String title = context.getString(R.string.dialog_title_non_connect);
            String dialog_Msg = context.getString(R.string.Dialog_Connect_Fail);
            final DialogTwoButton dlg_RetryDialog = new DialogTwoButton(context, title, dialog_Msg, 2);
            dlg_RetryDialog.show();
            dlg_RetryDialog.setOnOkListener(context.getString(R.string.Caption_Button_ReConnect), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike most methods here, the dialog is dismissed before the callback runs.
                    // A callback that opens another dialog therefore does so after this one is
                    // already closed.
                    dlg_RetryDialog.dismiss();
                    if (okBtnCallback != null)
                        okBtnCallback.onOK(dlg_RetryDialog);
                }
            });

            dlg_RetryDialog.setOnCancelListener(context.getString(R.string.Caption_Button_No), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same dismiss-then-callback order as the reconnect button.
                    dlg_RetryDialog.dismiss();
                    if (cancelBtnCallback != null)
                        cancelBtnCallback.onCancel(dlg_RetryDialog);
                }
            });
            return dlg_RetryDialog;
        } catch (Exception e) {
            if (exceptionCallback != null)
                exceptionCallback.onException(e);
            // Null tells the caller that no dialog is showing; callers must check before using the
            // result.
            return null;
        }
    }

    /**
     * Non-cancelable prompt shown when another agent has logged in. It returns the live dialog, or
     * null if setup threw.
     */
    public DialogTwoButton showOtherAgentLogin(final Context context, final TwoButtonDialogOKCallback okBtnCallback, final TwoButtonDialogCancelCallback cancelBtnCallback, ExceptionCallback exceptionCallback) {
        try {
            String title = context.getString(R.string.dialog_title_new_connect);
            String dialog_Msg = context.getString(R.string.OtherAgentLogin);
            final DialogTwoButton dlgTwoButton = new DialogTwoButton(context, title, dialog_Msg, 2);
            dlgTwoButton.setCancelable(false);
            dlgTwoButton.show();
            dlgTwoButton.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (okBtnCallback != null)
                        okBtnCallback.onOK(dlgTwoButton);
                    dlgTwoButton.dismiss();
                }
            });

            dlgTwoButton.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelBtnCallback != null)
                        cancelBtnCallback.onCancel(dlgTwoButton);
                    dlgTwoButton.dismiss();
                }
            });
            return dlgTwoButton;
        } catch (Exception e) {
            if (exceptionCallback != null)
                exceptionCallback.onException(e);
            return null;
        }
    }

    /**
     * External storage guidance prompt, non-cancelable, returning the dialog. It has no
     * ExceptionCallback, so a failure is only printed and shows up to the caller as a null result.
     */
    public DialogTwoButton showSdcardNoTopSelect(Context context, TwoButtonDialogOKCallback okBtnCallback, TwoButtonDialogCancelCallback cancelBtnCallback) {
        try {
            String title = context.getString(R.string.external_dialog_title_guid);
            String dialog_Msg = context.getString(R.string.external_non_top_permission);
            final DialogTwoButton dlgTwoButton = new DialogTwoButton(context, title, dialog_Msg, 2);
            dlgTwoButton.setCancelable(false);
            dlgTwoButton.show();
            dlgTwoButton.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (okBtnCallback != null)
                        okBtnCallback.onOK(dlgTwoButton);
                    dlgTwoButton.dismiss();
                }
            });

            dlgTwoButton.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelBtnCallback != null)
                        cancelBtnCallback.onCancel(dlgTwoButton);
                    dlgTwoButton.dismiss();
                }
            });
            return dlgTwoButton;
        } catch (Exception e) {
            // The stack trace is the only trace of the failure.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Exit confirmation naming the agent being shut down. name fills the shutdown message format.
     */
    public void showAgentShutdown(Context context, String name, TwoButtonDialogOKCallback okBtnCallback, TwoButtonDialogCancelCallback cancelBtnCallback, ExceptionCallback exceptionCallback) {
        try {
            String title = context.getString(R.string.dialog_title_exit);
            String content = String.format(context.getString(R.string.Option_Dialog_Shutdown_Contents), name);

            final DialogTwoButton dialog = new DialogTwoButton(context, title, content, 2);
            dialog.show();
            dialog.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelBtnCallback != null)
                        cancelBtnCallback.onCancel(dialog);
                    dialog.dismiss();
                }
            });

            dialog.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (okBtnCallback != null)
                        okBtnCallback.onOK(dialog);
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            if (exceptionCallback != null)
                exceptionCallback.onException(e);
        }
    }

    /**
     * Warns that logging out will interrupt a running file transfer. Callback then dismiss on both
     * buttons.
     */
    public void showLogoutFileTransferring(Context context, TwoButtonDialogOKCallback okBtnCallback, TwoButtonDialogCancelCallback cancelBtnCallback, ExceptionCallback exceptionCallback) {
        try {
            String title = context.getString(R.string.dialog_title_logout);
            String content = context.getString(R.string.Dialog_FileSendingLogout);

            final DialogTwoButton dialog = new DialogTwoButton(context, title, content, 2);
            dialog.show();
            dialog.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (okBtnCallback != null)
                        okBtnCallback.onOK(dialog);
                    dialog.dismiss();
                }
            });

            dialog.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelBtnCallback != null)
                        cancelBtnCallback.onCancel(dialog);
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            if (exceptionCallback != null)
                exceptionCallback.onException(e);
        }
    }

    /**
     * Warns that exiting will interrupt a running file transfer. It uses the same wiring as the
     * logout variant.
     */
    public void showExitFileTransferring(Context context, TwoButtonDialogOKCallback okBtnCallback, TwoButtonDialogCancelCallback cancelBtnCallback, ExceptionCallback exceptionCallback) {
        try {
            String title = context.getString(R.string.dialog_title_exit);
            String content = context.getString(R.string.Dialog_FileSendingExit);

            final DialogTwoButton dialog = new DialogTwoButton(context, title, content, 2);
            dialog.show();
            dialog.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (okBtnCallback != null)
                        okBtnCallback.onOK(dialog);
                    dialog.dismiss();
                }
            });

            dialog.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelBtnCallback != null)
                        cancelBtnCallback.onCancel(dialog);
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            if (exceptionCallback != null)
                exceptionCallback.onException(e);
        }
    }

    /**
     * Plain exit confirmation with the exit title and message.
     */
    public void showExit(Context context, TwoButtonDialogOKCallback okBtnCallback, TwoButtonDialogCancelCallback cancelBtnCallback, ExceptionCallback exceptionCallback) {
        try {
            String title = context.getString(R.string.dialog_title_exit);
            String content = context.getString(R.string.Maint_Exit);

            final DialogTwoButton dialog = new DialogTwoButton(context, title, content, 2);
            dialog.show();
            dialog.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (okBtnCallback != null)
                        okBtnCallback.onOK(dialog);
                    dialog.dismiss();
                }
            });

            dialog.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelBtnCallback != null)
                        cancelBtnCallback.onCancel(dialog);
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            if (exceptionCallback != null)
                exceptionCallback.onException(e);
        }

    }

    /**
     * Shown when the account is already logged in. OK and cancel each run their callback and then
     * dismiss.
     */
    public void showAlreadyLogin(Context context, TwoButtonDialogOKCallback okBtnCallback, TwoButtonDialogCancelCallback cancelBtnCallback, ExceptionCallback exceptionCallback) {
        try {
            String title = context.getString(R.string.dialog_title_logout);
            String content = context.getString(R.string.Login_Already_Msg);

            final DialogTwoButton dialog = new DialogTwoButton(context, title, content, 2);
            dialog.show();
            dialog.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (okBtnCallback != null)
                        okBtnCallback.onOK(dialog);
                    dialog.dismiss();
                }
            });

            dialog.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelBtnCallback != null)
                        cancelBtnCallback.onCancel(dialog);
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            if (exceptionCallback != null)
                exceptionCallback.onException(e);
        }
    }

    /**
     * Warns that a Wi-Fi Direct transfer is still running before the user cancels or exits.
     */
    public void showWifiDirectFileTransferring(Context context, TwoButtonDialogOKCallback okBtnCallback, TwoButtonDialogCancelCallback cancelBtnCallback, ExceptionCallback exceptionCallback) {
        try {
            String title = context.getString(R.string.dialog_title_cancel_exit);
            String dialog_msg = context.getString(R.string.WifiDirect_Alert_FileTransferRunning);
            final DialogTwoButton dlg = new DialogTwoButton(context, title, dialog_msg, 2);

            dlg.show();

            dlg.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (okBtnCallback != null)
                        okBtnCallback.onOK(dlg);
                    dlg.dismiss();
                }
            });

            dlg.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelBtnCallback != null)
                        cancelBtnCallback.onCancel(dlg);
                    dlg.dismiss();
                }
            });
        } catch (Exception e) {
            if (exceptionCallback != null)
                exceptionCallback.onException(e);
        }
    }

    /**
     * Asks about sending a file by appending to an existing one, with a checkbox whose state is
     * reported through checkBoxCallback on every toggle. Any DialogTwoButton.instance that is
     * showing is closed first.
     */
    public void showFileAppendSend(Context context, String fname, TwoButtonDialogOKCallback okBtnCallback, TwoButtonDialogCancelCallback cancelBtnCallback, final TwoButtonDialogCheckboxCallback checkBoxCallback, ExceptionCallback exceptionCallback) {
        try {
            // Closes the dialog referenced by the static DialogTwoButton.instance, if it is
            // showing, so this prompt does not open on top of it.
            if (DialogTwoButton.instance != null && DialogTwoButton.instance.isShowing()) {
                DialogTwoButton.instance.dismiss();
            }

            // Both icons are decoded once per call and captured by the click handler, which swaps
            // them on each toggle.
            final Bitmap bitmap_Check = BitmapFactory.decodeResource(context.getResources(), R.drawable.fileview_check);
            final Bitmap bitmap_UnCheck = BitmapFactory.decodeResource(context.getResources(), R.drawable.fileview_uncheck);

            String title = context.getString(R.string.Dialog_FileView_Description_Title);
            String format = context.getString(R.string.FileAppendSend);
            String checkBox = context.getString(R.string.FileAppendCheckbox);

            String message = String.format(format, fname);

            final DialogTwoButton dlg = new DialogTwoButton(context, title, message, 2);
            dlg.show();
            // setCancelable(false) is applied after show(); it still takes effect for the rest of
            // the dialog's life.
            dlg.setCancelable(false);

            final ImageButton ib_Check = dlg.getCheckBox();
            // The handler toggles the Boolean tag, swaps the icon and reports the new state.
            // Example: the first click after setup reads false, shows the checked icon, stores
            // true and calls onCheck(dlg, true).
            dlg.setOnCheckboxListener(checkBox, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Relies on the tag being set to a Boolean right below. Because clicks only
                    // arrive after this method returns, setting the tag after the listener is
                    // still in time.
                    if ((boolean) ib_Check.getTag()) {
                        ib_Check.setImageBitmap(bitmap_UnCheck);
                        ib_Check.setTag(false);
                        if (checkBoxCallback != null)
                            checkBoxCallback.onCheck(dlg, false);
                    } else {
                        ib_Check.setImageBitmap(bitmap_Check);
                        ib_Check.setTag(true);
                        if (checkBoxCallback != null)
                            checkBoxCallback.onCheck(dlg, true);
                    }
                }
            });
            // Starts unchecked; the handler above assumes this initial false tag.
            ib_Check.setImageBitmap(bitmap_UnCheck);
            ib_Check.setTag(false);

            dlg.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (okBtnCallback != null)
                        okBtnCallback.onOK(dlg);
                    dlg.dismiss();
                }
            });

            dlg.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelBtnCallback != null)
                        cancelBtnCallback.onCancel(dlg);
                    dlg.dismiss();
                }
            });
        } catch (Exception e) {
            if (exceptionCallback != null)
                exceptionCallback.onException(e);
        }
    }

    /**
     * Receive-side counterpart of showFileAppendSend. It formats fname into the receive message
     * and uses the same checkbox toggle, initial false state and button wiring.
     */
    public void showFileAppendReceive(Context context, String fname, TwoButtonDialogOKCallback okBtnCallback, TwoButtonDialogCancelCallback cancelBtnCallback, final TwoButtonDialogCheckboxCallback checkBoxCallback, ExceptionCallback exceptionCallback) {
        try {

            // Closes any DialogTwoButton.instance that is showing, as the send variant does.
            if (DialogTwoButton.instance != null && DialogTwoButton.instance.isShowing()) {
                DialogTwoButton.instance.dismiss();
            }

            final Bitmap bitmap_Check = BitmapFactory.decodeResource(context.getResources(), R.drawable.fileview_check);
            final Bitmap bitmap_UnCheck = BitmapFactory.decodeResource(context.getResources(), R.drawable.fileview_uncheck);

            String title = context.getString(R.string.Dialog_FileView_Description_Title);
            String format = context.getString(R.string.FileAppendReceive);
            String checkBox = context.getString(R.string.FileAppendCheckbox);

            String message = String.format(format, fname);

            final DialogTwoButton dlg = new DialogTwoButton(context, title, message, 2);
            dlg.show();
            dlg.setCancelable(false);

            final ImageButton ib_Check = dlg.getCheckBox();
            dlg.setOnCheckboxListener(checkBox, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((boolean) ib_Check.getTag()) {
                        ib_Check.setImageBitmap(bitmap_UnCheck);
                        ib_Check.setTag(false);
                        if (checkBoxCallback != null)
                            checkBoxCallback.onCheck(dlg, false);
                    } else {
                        ib_Check.setImageBitmap(bitmap_Check);
                        ib_Check.setTag(true);
                        if (checkBoxCallback != null)
                            checkBoxCallback.onCheck(dlg, true);
                    }
                }
            });
            ib_Check.setImageBitmap(bitmap_UnCheck);
            ib_Check.setTag(false);

            dlg.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (okBtnCallback != null)
                        okBtnCallback.onOK(dlg);
                    dlg.dismiss();
                }
            });

            dlg.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelBtnCallback != null)
                        cancelBtnCallback.onCancel(dlg);
                    dlg.dismiss();
                }
            });
        } catch (Exception e) {
            if (exceptionCallback != null)
                exceptionCallback.onException(e);
        }
    }

    /**
     * Same receive prompt and checkbox as showFileAppendReceive, but it does not close an existing
     * DialogTwoButton.instance first, and it uses the password dialog title.
     */
    public void showFileAppendReceiveJump(Context context, String fname, TwoButtonDialogOKCallback okBtnCallback, TwoButtonDialogCancelCallback cancelBtnCallback, final TwoButtonDialogCheckboxCallback checkBoxCallback, ExceptionCallback exceptionCallback) {
        try {

            final Bitmap bitmap_Check = BitmapFactory.decodeResource(context.getResources(), R.drawable.fileview_check);
            final Bitmap bitmap_UnCheck = BitmapFactory.decodeResource(context.getResources(), R.drawable.fileview_uncheck);

            String title = context.getString(R.string.Dialog_Password_Title);
            String checkBox = context.getString(R.string.FileAppendCheckbox);

            String message = String.format(context.getString(R.string.FileAppendReceive), fname);

            // The dialog is built after the message so that a format failure leaves nothing on
            // screen.
            final DialogTwoButton dlg = new DialogTwoButton(context, title, message, 2);
            dlg.show();
            dlg.setCancelable(false);

            final ImageButton ib_Check = dlg.getCheckBox();
            dlg.setOnCheckboxListener(checkBox, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((boolean) ib_Check.getTag()) {
                        ib_Check.setImageBitmap(bitmap_UnCheck);
                        ib_Check.setTag(false);
                        if (checkBoxCallback != null)
                            checkBoxCallback.onCheck(dlg, false);
                    } else {
                        ib_Check.setImageBitmap(bitmap_Check);
                        ib_Check.setTag(true);
                        if (checkBoxCallback != null)
                            checkBoxCallback.onCheck(dlg, true);
                    }
                }
            });
            // Initial unchecked state required by the boolean cast in the click handler.
            ib_Check.setImageBitmap(bitmap_UnCheck);
            ib_Check.setTag(false);

            dlg.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (okBtnCallback != null)
                        okBtnCallback.onOK(dlg);
                    dlg.dismiss();
                }
            });

            dlg.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelBtnCallback != null)
                        cancelBtnCallback.onCancel(dlg);
                    dlg.dismiss();
                }
            });
        } catch (Exception e) {
            if (exceptionCallback != null)
                exceptionCallback.onException(e);
        }
    }

    /**
     * Receive prompt for one or more files, without a checkbox. A single file is named directly;
     * several are described through the "others" format before being placed in the receive
     * message.
     */
    public void showFileAppendFileid(Context context, String fname, int count, TwoButtonDialogOKCallback okBtnCallback, TwoButtonDialogCancelCallback cancelBtnCallback, ExceptionCallback exceptionCallback) {
        try {
            String title = context.getString(R.string.Dialog_FileView_Description_Title);
            String format = context.getString(R.string.FileAppendReceive);
            String others = context.getString(R.string.FileAppendOthers);

            String msg_others;
            String message;
            // count 1 uses fname as is. Any other value, including 0, goes through the others
            // format. Example: fname a.txt with count 3 formats others with (a.txt, 3), and that
            // text fills the receive format.
            if (count == 1) {
                msg_others = fname;
            } else {
                msg_others = String.format(others, fname, count);
            }

            // msg_others becomes the single argument of the receive format.
            message = String.format(format, msg_others);

            final DialogTwoButton dlg = new DialogTwoButton(context, title, message, 2);
            dlg.show();
            dlg.setCancelable(false);

            dlg.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (okBtnCallback != null)
                        okBtnCallback.onOK(dlg);
                    dlg.dismiss();
                }
            });

            dlg.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelBtnCallback != null)
                        cancelBtnCallback.onCancel(dlg);
                    dlg.dismiss();
                }
            });
        } catch (Exception e) {
            if (exceptionCallback != null)
                exceptionCallback.onException(e);
        }
    }

    /**
     * Delete confirmation with explicit captions on both buttons, Cancel and Delete. It shows the
     * same title and message as showFileDelete.
     */
    public void showFileDeleteChoice(Context context, TwoButtonDialogOKCallback okBtnCallback, TwoButtonDialogCancelCallback cancelBtnCallback, ExceptionCallback exceptionCallback) {
        try {
            String title = context.getString(R.string.delete_file_title);
            String content = context.getString(R.string.FileView_Delete_Msg);

            final DialogTwoButton dialog = new DialogTwoButton(context, title, content, 2);
            dialog.show();
            // The cancel button gets an explicit caption here, whereas showFileDelete keeps its
            // default.
            dialog.setOnCancelListener(context.getString(R.string.Caption_Button_Cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelBtnCallback != null)
                        cancelBtnCallback.onCancel(dialog);
                    dialog.dismiss();
                }
            });

            // OK is labelled with the delete caption; okBtnCallback is expected to perform the
            // deletion before the dialog closes.
            dialog.setOnOkListener(context.getString(R.string.DarkBlue_Caption_Delete), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (okBtnCallback != null)
                        okBtnCallback.onOK(dialog);
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            if (exceptionCallback != null)
                exceptionCallback.onException(e);
        }
    }


}
