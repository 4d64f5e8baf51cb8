/*
 * Builds and shows one-button alert dialogs for file transfer, storage, network, sign-up and login
 * messages, each a thin wrapper over DialogOneButton. Almost every show method follows the same
 * steps: it looks up a title and body from string resources, constructs the dialog with a text
 * gravity, often marks it non-cancelable, shows it, and then attaches an OK listener that first
 * runs the caller's ButtonCallback and then dismisses. An exception thrown during that setup goes
 * to the caller's ExceptionCallback when one is given and is otherwise swallowed. A few methods
 * return the dialog so the caller keeps a handle on it. Apart from the lazily created shared
 * instance, the class holds no state.
 */
package zenrarex.com.flyingfile.dialog;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import zenrarex.com.flyingfile.util.FileManager;
import zenrarex.com.tmfilemanager.R;

/**
 * Stateless helper: the only field is the static shared instance, so a method gives the same
 * result whether it is called on getInstance() or on any other instance.
 */
public class DialogOneButtonUtil {
    /**
     * Runs when the single button is pressed. The listeners below call it before dismiss(), so the
     * dialog is still on screen while it runs.
     */
    public interface ButtonCallback {
        public void onButtonClick ();
    }
    public interface ButtonCallback2 {
        public void onButtonClick(DialogOneButton dialog);
    }

    /**
     * Shared instance handed out by getInstance. It stays null until the first call.
     */
    private static DialogOneButtonUtil instance;
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DialogOneButtonUtil getInstance() {
        if(instance == null) {
            instance = new DialogOneButtonUtil();
        }
        return instance;
    }

    /**
     * Reports a missing file ID under the file-send title, with centered text. The dialog is
     * non-cancelable, so its button is the intended way out, and the button always runs
     * btnCallback before closing. Either callback may be null.
     */
    public void showFileIDNull(Context mContext, final ButtonCallback btnCallback, ExceptionCallback callback){
        try {
            String title = mContext.getString(R.string.dialog_title_file_send);
            String content = mContext.getString(R.string.Cloud_Download_Error_NoFileID);

            final DialogOneButton dlg = new DialogOneButton(mContext, title, content, Gravity.CENTER);
            // This is set before show() so the dialog is never visible while still cancelable.
            dlg.setCancelable(false);
            dlg.show();

            // The listener is attached after show(). When this runs on the UI thread, no click can
            // be handled between the two calls, because input events are only processed after this
            // method returns.
            dlg.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This null check lets callers that only need the dialog closed pass null for
                    // btnCallback.
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    // dismiss() comes after the callback. If the callback throws, the dialog stays
                    // open. That exception is raised inside the click handler, outside the try
                    // block, so it never reaches ExceptionCallback.
                    dlg.dismiss();
                }
            });
        } catch (Exception e){
            if(callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * Write-restriction notice with a title resource chosen by the caller. The body is a template
     * filled with the absolute path from FileManager's secondary package path. The text is
     * left-aligned for the longer message.
     */
    public void showFileWriteAccessRestrict(Context mContext, int titleID, final ButtonCallback btnCallback, ExceptionCallback callback) {
        try {
            String title = mContext.getString(titleID);
            // String.format puts the path in place of the template's format specifier. If
            // getSecondaryPackagePath returned null, getAbsolutePath would throw
            // NullPointerException. That exception is caught below and no dialog appears.
            String content = String.format(mContext.getString(R.string.FileWriteAccessRestrict),
                    FileManager.getInstance().getSecondaryPackagePath(mContext).getAbsolutePath());

            final DialogOneButton dialog = new DialogOneButton(mContext, title, content, Gravity.LEFT);
            dialog.setCancelable(false);

            dialog.show();
            dialog.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dialog.dismiss();
                }
            });
        } catch (Exception e){
            if(callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * Same as the overload above, but with the title fixed to dialog_title_file_delete. Calling
     * the other overload with R.string.dialog_title_file_delete gives the same dialog.
     */
    public void showFileWriteAccessRestrict(Context mContext, final ButtonCallback btnCallback, ExceptionCallback callback) {
        try {
            String title = mContext.getString(R.string.dialog_title_file_delete);
            String content = String.format(mContext.getString(R.string.FileWriteAccessRestrict),
                    FileManager.getInstance().getSecondaryPackagePath(mContext).getAbsolutePath());

            final DialogOneButton dialog = new DialogOneButton(mContext, title, content, Gravity.LEFT);
            dialog.setCancelable(false);

            dialog.show();
            dialog.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dialog.dismiss();
                }
            });
        } catch (Exception e){
            if(callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * Tells the user that the folder delete (FileView_FileDelete_Folder) is refused, under the
     * delete title. The dialog is non-cancelable, and the button runs btnCallback and then closes.
     */
    public void showFileDeleteNotEmptyFolder(Context mContext, final ButtonCallback btnCallback, ExceptionCallback callback) {
        try {
            String title = mContext.getString(R.string.dialog_title_file_delete);
            String content = mContext.getString(R.string.FileView_FileDelete_Folder);

            final DialogOneButton dialog = new DialogOneButton(mContext, title, content, Gravity.LEFT);
            dialog.setCancelable(false);

            dialog.show();
            dialog.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dialog.dismiss();
                }
            });
        } catch (Exception e){
            if(callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * Reports that no files are selected for deletion. The title comes from the
     * Dialog_Password_Title resource, as several other methods here also use, and the text is
     * centered.
     */
    public void showNoSelectFiles(Context mContext, final ButtonCallback btnCallback, ExceptionCallback callback) {
        try {
            String title = mContext.getString(R.string.Dialog_Password_Title);
            String content = mContext.getString(R.string.FileView_FileList_Delete_NoSelectedFile);

            final DialogOneButton dialog = new DialogOneButton(mContext, title, content, Gravity.CENTER);
            dialog.setCancelable(false);

            dialog.show();
            dialog.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dialog.dismiss();
                }
            });
        } catch (Exception e){
            if(callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * Sign-up error for an over-long ID. There is no setCancelable call, so cancelability is
     * whatever DialogOneButton's constructor leaves. If the dialog can be closed without the
     * button, btnCallback does not run.
     */
    public void showIDOver64Character(Context mContext, final ButtonCallback btnCallback, ExceptionCallback callback) {
        try {
            String title = mContext.getString(R.string.dialog_title_join);
            String content = mContext.getString(R.string.Join_Error_Message_Email_Is_Over);

            final DialogOneButton dialog = new DialogOneButton(mContext, title, content, Gravity.LEFT);
            dialog.show();
            dialog.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dialog.dismiss();
                }
            });
        } catch (Exception e){
            if(callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * Sign-up error for an ID that is not a valid email, with centered text. Cancelability is left
     * to DialogOneButton, as in showIDOver64Character.
     */
    public void showIDNotEmail(Context mContext, final ButtonCallback btnCallback, ExceptionCallback callback) {
        try {
            String title = mContext.getString(R.string.dialog_title_join);
            String content = mContext.getString(R.string.Join_Error_Message_Email_Is_Invalid);

            final DialogOneButton dialog = new DialogOneButton(mContext, title, content, Gravity.CENTER);
            dialog.show();
            dialog.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dialog.dismiss();
                }
            });
        } catch (Exception e){
            if(callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * List-chooser variant. It passes a null body, lets the adapter supply the rows, and gives the
     * button a Close caption. It returns the shown dialog, or null when setup threw.
     */
    public DialogOneButton showDialog(Context context, CustomDialogListAdapter adapter, AdapterView.OnItemClickListener onItemClickListener, final ButtonCallback btnCallback, ExceptionCallback callback){
        try {
            String title = context.getString(R.string.Dialog_Password_Title);
            String close = context.getString(R.string.Caption_Button_Close);

            final DialogOneButton dlg_AgentChoice = new DialogOneButton(context, title, null, Gravity.LEFT);
            dlg_AgentChoice.setCancelable(false);
            dlg_AgentChoice.show();
            // This setOnOkListener overload takes a caption, so the button reads
            // Caption_Button_Close instead of its default text.
            dlg_AgentChoice.setOnOkListener(close, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dlg_AgentChoice.dismiss();
                }
            });
            // The adapter is attached after show() and after the button listener. Row clicks go to
            // onItemClickListener. Nothing in this method closes the dialog on a row click, so the
            // returned reference is how a caller can dismiss it after a choice.
            dlg_AgentChoice.setAdapter(adapter, onItemClickListener);
            return dlg_AgentChoice;
        }catch (Exception e){
            if(callback != null) {
                callback.onException(e);
            }
            // A null return means setup failed and ExceptionCallback, if given, has already been
            // told. Callers must null-check before using the result.
            return null;
        }
    }

    /**
     * Generic form that takes literal title and body text instead of resource IDs. btnCallback is
     * not declared final, yet the anonymous listener captures it. That compiles only because it is
     * effectively final, so assigning to it in this method would break the build.
     */
    public void showDialog(Context mContext, String title, String content, ButtonCallback btnCallback, ExceptionCallback callback){
        try {
            final DialogOneButton dlg = new DialogOneButton(mContext, title, content, Gravity.LEFT);
            dlg.setCancelable(false);
            dlg.show();
            dlg.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dlg.dismiss();
                }
            });
        } catch (Exception e) {
            if(callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * Reports an upload network failure under the send-fail title. The dialog is non-cancelable
     * and left-aligned.
     */
    public void showFileIDNetworkError(Context mContext, final ButtonCallback btnCallback, ExceptionCallback callback) {
        try {
            String title = mContext.getString(R.string.dialog_title_send_fail);
            String content = mContext.getString(R.string.Cloud_Upload_Network_Error);

            final DialogOneButton dlg = new DialogOneButton(mContext, title, content, Gravity.LEFT);
            dlg.setCancelable(false);
            dlg.show();
            dlg.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dlg.dismiss();
                }
            });
        } catch (Exception e) {
            if(callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * Reports that there is no connection for a download, with centered text. The dialog is
     * non-cancelable, so btnCallback runs whenever the user leaves through the button.
     */
    public void showNoNetwork(Context mContext, final ButtonCallback btnCallback, ExceptionCallback callback) {
        try {
            String title = mContext.getString(R.string.dialog_title_non_connect);
            String contents = mContext.getString(R.string.Cloud_Download_Error_Network);

            final DialogOneButton dlg = new DialogOneButton(mContext, title, contents, Gravity.CENTER);
            dlg.setCancelable(false);
            dlg.show();
            dlg.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dlg.dismiss();
                }
            });
        } catch (Exception e) {
            if(callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * Reports that folders are not supported for this send. The strings are looked up inside the
     * constructor call, so a lookup failure still happens before any dialog object exists.
     */
    public void showFileIDNoSupportFolder(Context mContext, final ButtonCallback btnCallback, ExceptionCallback callback) {
        try {
            final DialogOneButton dlg = new DialogOneButton(mContext,
                    mContext.getString(R.string.dialog_title_file_send),
                    mContext.getString(R.string.Dialog_Fileview_NoFolderRequest),
                    Gravity.LEFT);

            dlg.setCancelable(false);
            dlg.show();
            dlg.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dlg.dismiss();
                }
            });
        } catch (Exception e) {
            if(callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * Shows the upload size limit message under the file-send title. The id argument is not read
     * here. The dialog is non-cancelable and the button runs btnCallbak and then closes.
     */
    public void showLackOfStorageSize(Context mContext, long id, final ButtonCallback btnCallbak, ExceptionCallback callback) {
        try {
            String str = mContext.getString(R.string.Cloud_FileUploadSize_Max);
            String title = mContext.getString(R.string.dialog_title_file_send);
            final DialogOneButton dlg = new DialogOneButton(mContext, title, str, Gravity.LEFT);

            dlg.setCancelable(false);
            dlg.show();
            dlg.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallbak != null) {
                        btnCallbak.onButtonClick();
                    }
                    dlg.dismiss();
                }
            });
        } catch (Exception e) {
            // The error log is written whether or not an ExceptionCallback was given, so the
            // failure is recorded even when callback is null.
            Log.e("@@@@@@@@@@@@@", "zzzzzzzzzzzzz" + e.getMessage());
            if(callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * Tells the user that the receive location was changed. Changed_Path fills the
     * ExternalStroageForceChange template through String.format. The button caption is set
     * explicitly to Caption_Button_Ok.
     */
    public void showReceivedPathForceChange(Context mContext, String Changed_Path, final ButtonCallback btnCallback, ExceptionCallback callback) {
        try {
            String title = mContext.getString(R.string.dialog_title_receive_notice);
            // If Changed_Path is null, String.format writes the text null in place of %s rather
            // than throwing.
            String contents = String.format(mContext.getString(R.string.ExternalStroageForceChange), Changed_Path);

            final DialogOneButton dlg = new DialogOneButton(mContext, title, contents, Gravity.LEFT);
            dlg.setCancelable(false);
            dlg.show();
            dlg.setOnOkListener(mContext.getString(R.string.Caption_Button_Ok), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dlg.dismiss();
                }
            });
        } catch (Exception e){
            if(callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * Refuses a transfer of an empty folder, under the file-send title. The dialog is
     * non-cancelable and left-aligned.
     */
    public void showFileTransferNoSupportEmptyFolder(Context mContext, final ButtonCallback btnCallback, ExceptionCallback callback){
        try {
            String title = mContext.getString(R.string.dialog_title_file_send);
            String contents = mContext.getString(R.string.Dialog_Fileview_EmptyFolderRequest);

            final DialogOneButton dlg = new DialogOneButton(mContext, title, contents, Gravity.LEFT);
            dlg.setCancelable(false);
            dlg.show();
            dlg.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dlg.dismiss();
                }
            });
        } catch (Exception e){
            if(callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * Prompt about USB storage that returns the dialog, or null on failure. The parameters keep
     * the usual order, but the button callback is named callback and the exception callback is
     * named exceptionCallback, so do not confuse the two when editing.
     */
    public DialogOneButton showUseUSBStorage(final Context context, final ButtonCallback callback, ExceptionCallback exceptionCallback){
        try {
            String strTitle = context.getString(R.string.Dialog_Password_Title);
            String strContents = context.getString(R.string.Use_USB_Storage);

            final DialogOneButton dlg_OneBtn = new DialogOneButton(context,strTitle,strContents, Gravity.LEFT);
            dlg_OneBtn.setCancelable(false);
            dlg_OneBtn.show();
            dlg_OneBtn.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onButtonClick();
                    }
                    dlg_OneBtn.dismiss();
                }
            });
            // Returning the dialog lets the caller dismiss it without a button press, which this
            // non-cancelable dialog otherwise needs.
            return dlg_OneBtn;

        }catch (Exception e){
            if(exceptionCallback != null) {
                exceptionCallback.onException(e);
            }
            return null;
        }
    }

    /**
     * Storage-full notice for the PC side, using the five-argument constructor with false. It
     * takes no callbacks: the button only dismisses the dialog, and a setup failure is logged with
     * its stack trace instead of being forwarded.
     */
    public void showPcStorageFull(Context mContext) {
        try {
            final DialogOneButton dlg = new DialogOneButton(mContext,
                    mContext.getString(R.string.dialog_title_file_send),
                    mContext.getString(R.string.pc_storage_full), Gravity.LEFT,false);

            dlg.setCancelable(false);
            dlg.show();
            dlg.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });
        } catch (Exception e) {
            Log.e("DialogOneButtonUtil", "showPcStorageFull failed", e);
        }
    }

    /**
     * Help-titled notice shown while the file list is being sent, built with the five-argument
     * constructor and false. The dialog is non-cancelable, so btnCallback runs on the only
     * intended exit.
     */
    public void showFilelistSending(Context mContext, final ButtonCallback btnCallback, ExceptionCallback callback) {
        try {
            final DialogOneButton dlg = new DialogOneButton(mContext,
                    mContext.getString(R.string.dialog_title_help),
                    mContext.getString(R.string.FilelistSending), Gravity.LEFT,false);

            dlg.setCancelable(false);
            dlg.show();
            dlg.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dlg.dismiss();
                }
            });
        } catch (Exception e) {
            if(callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * Returns a non-cancelable dialog built with the five-argument constructor and true, or null
     * when setup threw. Here the body text is taken from the dialog_title_non_connect resource.
     */
    public DialogOneButton showPCTabError2(Context context, final ButtonCallback btnCallback, ExceptionCallback callback){
        try {
            final String title = context.getString(R.string.Dialog_Password_Title);
            final String contents = context.getString(R.string.dialog_title_non_connect);


            final DialogOneButton dlg_PCNotConnected = new DialogOneButton(context, title, contents, Gravity.LEFT,true);
            dlg_PCNotConnected.setCancelable(false);
            dlg_PCNotConnected.show();
            dlg_PCNotConnected.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dlg_PCNotConnected.dismiss();
                }
            });
            return dlg_PCNotConnected;
        }catch (Exception e){
            if(callback != null) {
                callback.onException(e);
            }
            return null;
        }
    }

    /**
     * Overload whose isPcModel flag is passed straight through as the constructor's fifth
     * argument. It also uses different title and body resources from the overload above. Like that
     * one, it returns null on failure.
     */
    public DialogOneButton showPCTabError2(Context context, boolean isPcModel, final ButtonCallback btnCallback, ExceptionCallback callback){
        try {
            final String title = context.getString(R.string.dialog_title_non_connect);
            final String contents = context.getString(R.string.Dialog_Fileview_Description_PCTab_Error_Contents);


            final DialogOneButton dlg_PCNotConnected = new DialogOneButton(context, title, contents, Gravity.LEFT, isPcModel);
            dlg_PCNotConnected.setCancelable(false);
            dlg_PCNotConnected.show();
            dlg_PCNotConnected.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dlg_PCNotConnected.dismiss();
                }
            });
            return dlg_PCNotConnected;
        }catch (Exception e){
            if(callback != null) {
                callback.onException(e);
            }
            return null;
        }
    }
    /**
     * Non-cancelable dialog with only a title and a null body, built with the fifth argument true.
     * No reference is returned, so the button is how it closes.
     */
    public void showPCTabError(final Context context, final ButtonCallback btnCallback, ExceptionCallback callback) {
        try {
            String title = context.getString(R.string.Dialog_Password_Title);
            final DialogOneButton dialog = new DialogOneButton(context, title, null, Gravity.LEFT, true);
            dialog.setCancelable(false);
            dialog.show();
            dialog.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dialog.dismiss();
                }
            });
        } catch (Exception e){
            if(callback != null) {
                callback.onException(e);
            }
        }
    }
    /**
     * Tells the user that a file transfer is already running, under the file-send title. The
     * dialog is non-cancelable and left-aligned.
     */
    public void showAlreadyFileTransfer(Context mContext, final ButtonCallback btnCallback, ExceptionCallback callback){
        try {
            String title = mContext.getString(R.string.dialog_title_file_send);
            String contents = mContext.getString(R.string.Dialog_AlreadyFileTransfer);

            final DialogOneButton dlg = new DialogOneButton(mContext, title, contents, Gravity.LEFT);
            dlg.setCancelable(false);
            dlg.show();
            dlg.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dlg.dismiss();
                }
            });
        } catch (Exception e){
            if(callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * Reports that deletion was refused for lack of permission, under the delete title. There is
     * no setCancelable call, so cancelability is left to DialogOneButton.
     */
    public void showPermissionDenyPath(Context context, final ButtonCallback btnCallback, ExceptionCallback callback){
        try {
            String title = context.getString(R.string.dialog_title_file_delete);
            String content = context.getString(R.string.NotPermissionDelete);

            final DialogOneButton dialog = new DialogOneButton(context, title, content, Gravity.LEFT);
            dialog.show();
            dialog.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dialog.dismiss();
                }
            });
        } catch (Exception e){
            if(callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * Login or sign-up prompt for an empty ID, with centered text. Cancelability is not set here.
     */
    public void showIDNull(Context mContext, final ButtonCallback btnCallback, ExceptionCallback callback){
        try {
            String title = mContext.getString(R.string.Dialog_Password_Title);
            String content = mContext.getString(R.string.Join_Error_Message_Email_Is_Null);

            final DialogOneButton dialog = new DialogOneButton(mContext, title, content, Gravity.CENTER);
            dialog.show();
            dialog.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dialog.dismiss();
                }
            });
        } catch (Exception e){
            if(callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * Reports an empty password. The caller passes the title as text and the body is fixed, which
     * lets one message serve different screens.
     */
    public void showPasswordNull(Context mContext, String title, final ButtonCallback btnCallback, ExceptionCallback callback){
        try {
            String content = mContext.getString(R.string.Join_Error_Message_Password_Is_Null);
            final DialogOneButton dialog = new DialogOneButton(mContext, title, content, Gravity.CENTER);
            dialog.show();
            dialog.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dialog.dismiss();
                }
            });
        } catch (Exception e){
            if(callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * Sign-up error for a password over the length limit, with left-aligned text. Cancelability is
     * left to DialogOneButton.
     */
    public void showPasswordOverCharacter(Context mContext, final ButtonCallback btnCallback, ExceptionCallback callback){
        try {
            String title = mContext.getString(R.string.dialog_title_join);
            String content = mContext.getString(R.string.Join_Error_Message_Password_Is_Over);
            final DialogOneButton dialog = new DialogOneButton(mContext, title, content, Gravity.LEFT);
            dialog.show();
            dialog.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dialog.dismiss();
                }
            });
        } catch (Exception e){
            if(callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * Sign-up error when the retyped password does not match the first entry, with centered text.
     */
    public void showPasswordRetypeNotMatch(Context context, final ButtonCallback btnCallback, ExceptionCallback callback){
        try {
            String title = context.getString(R.string.dialog_title_join);
            String content = context.getString(R.string.Join_Error_Message_Password_Is_NotMatch);
            final DialogOneButton dialog = new DialogOneButton(context, title, content, Gravity.CENTER);
            dialog.show();
            dialog.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dialog.dismiss();
                }
            });
        } catch (Exception e){
            if(callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * Sign-up error when the retype field is empty, using Join_Password2_null, with centered text.
     */
    public void showPasswordRetypeNull(Context context, final ButtonCallback btnCallback, ExceptionCallback callback){
        try {
            String title = context.getString(R.string.dialog_title_join);
            String content = context.getString(R.string.Join_Password2_null);
            final DialogOneButton dialog = new DialogOneButton(context, title, content, Gravity.CENTER);
            dialog.show();
            dialog.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dialog.dismiss();
                }
            });
        } catch (Exception e){
            if(callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * Sign-up network failure with centered text. The title uses Dialog_Password_Title instead of
     * the join title.
     */
    public void showJoinNetworkError(Context context, final ButtonCallback btnCallback, ExceptionCallback callback){
        try {
            String title = context.getString(R.string.Dialog_Password_Title);
            String content = context.getString(R.string.Join_Error_Message_NetworkError);
            final DialogOneButton dialog = new DialogOneButton(context, title, content, Gravity.CENTER);
            dialog.show();
            dialog.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dialog.dismiss();
                }
            });
        } catch (Exception e){
            if(callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * Sign-up error when the password equals the ID, with left-aligned text.
     */
    public void showJoinSameIDandPassword(Context mContext, final ButtonCallback btnCallback, ExceptionCallback callback){
        try {
            String title = mContext.getString(R.string.dialog_title_join);
            String content = mContext.getString(R.string.Join_Error_Message_Password_Is_SameID);
            final DialogOneButton dialog = new DialogOneButton(mContext, title, content, Gravity.LEFT);
            dialog.show();
            dialog.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dialog.dismiss();
                }
            });
        } catch (Exception e){
            if(callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * Generic sign-up failure message, centered, under the Dialog_Password_Title title.
     */
    public void showJoinFailed(Context context, final ButtonCallback btnCallback, ExceptionCallback callback){
        try {
            String title = context.getString(R.string.Dialog_Password_Title);
            String content = context.getString(R.string.Join_Error_Message_JoinFail);
            final DialogOneButton dialog = new DialogOneButton(context, title, content, Gravity.CENTER);
            dialog.show();
            dialog.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dialog.dismiss();
                }
            });
        } catch (Exception e){
            if(callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * Confirms that sign-up succeeded. It is the only join dialog here with success text.
     * btnCallback runs before dismiss(), so the caller can act while the dialog is still up.
     */
    public void showJoinSuccess(Context context, final ButtonCallback btnCallback, ExceptionCallback callback){
        try {
            String title = context.getString(R.string.dialog_title_join);
            String content = context.getString(R.string.Join_Success_Message);
            final DialogOneButton dialog = new DialogOneButton(context, title, content, Gravity.CENTER);
            dialog.show();
            dialog.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dialog.dismiss();
                }
            });
        } catch (Exception e){
            if(callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * Sign-up error for an ID that already exists, with left-aligned text.
     */
    public void showJoinExistID(Context context, final ButtonCallback btnCallback, ExceptionCallback callback){
        try {
            String title = context.getString(R.string.dialog_title_join);
            String content = context.getString(R.string.Join_Error_Message_ExistID);
            final DialogOneButton dialog = new DialogOneButton(context, title, content, Gravity.LEFT);
            dialog.show();
            dialog.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dialog.dismiss();
                }
            });
        } catch (Exception e){
            if(callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * Blocks sign-up until the policy agreement is accepted. The message comes from Join_No_Agree.
     */
    public void showJoinNoAgreePolicy(Context context, final ButtonCallback btnCallback, ExceptionCallback callback){
        try {
            String title = context.getString(R.string.dialog_title_join);
            String content = context.getString(R.string.Join_No_Agree);
            final DialogOneButton dialog = new DialogOneButton(context, title, content, Gravity.LEFT);
            dialog.show();
            dialog.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dialog.dismiss();
                }
            });
        } catch (Exception e){
            if(callback != null) {
                callback.onException(e);
            }
        }
    }


    /**
     * Login error for a wrong password, built with the five-argument constructor and false. Unlike
     * most file dialogs here, it does not call setCancelable.
     */
    public void showLoginPasswordNotMatch(Context context, final ButtonCallback btnCallback, ExceptionCallback callback) {
        try {
            String title = context.getString(R.string.dialog_title_login);
            String content = context.getString(R.string.LoginActivity_LoginError_Message);
            final DialogOneButton dialog = new DialogOneButton(context, title, content, Gravity.LEFT, false);
            dialog.show();
            dialog.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            if(callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * Login failure for lack of a network connection, with left-aligned text and the constructor's
     * fifth argument false.
     */
    public void showLoginNoNetwork(Context mContext, final ButtonCallback btnCallback, ExceptionCallback callback){
        try {
            String title = mContext.getString(R.string.dialog_title_non_connect);
            String contents = mContext.getString(R.string.LOGIN_FAIL_DIALOG_CONTENTS);

            final DialogOneButton dialog = new DialogOneButton(mContext, title, contents, Gravity.LEFT, false);
            dialog.show();
            dialog.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dialog.dismiss();
                }
            });
        } catch (Exception e){
            if(callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * Shows the GCMWait message under the login title, with the fifth argument false.
     * Cancelability is left to DialogOneButton.
     */
    public void showNoGCM(Context context, final ButtonCallback btnCallback, ExceptionCallback callback){
        try {
            String title = context.getString(R.string.dialog_title_login);
            String message = context.getString(R.string.GCMWait);

            final DialogOneButton dlg = new DialogOneButton(context, title, message, Gravity.LEFT, false);
            dlg.show();
            dlg.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    dlg.dismiss();
                }
            });
        } catch (Exception e){
            if(callback != null) {
                callback.onException(e);
            }
        }
    }

    /**
     * Login prompt for an empty ID. Both strings are looked up inside the constructor call, so a
     * lookup failure throws before any dialog exists.
     */
    public void showLoginIDNull(Context context, final ButtonCallback btnCallback, ExceptionCallback callback){
        try {
            final DialogOneButton loginDialog = new DialogOneButton(context, context.getString(R.string.dialog_title_login), context.getString(R.string.LoginActivity_LoginError_Message_ID), Gravity.CENTER, false);
            loginDialog.show();
            loginDialog.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    loginDialog.dismiss();
                }
            });
        } catch (Exception e){
            if(callback != null) {
                callback.onException(e);
            }
        }
    }


    /**
     * Login prompt for an empty password, with centered text, under the Dialog_Password_Title
     * title.
     */
    public void showLoginPasswordNull(Context context, final ButtonCallback btnCallback, ExceptionCallback callback){
        try {
            String title = context.getString(R.string.Dialog_Password_Title);
            String message = context.getString(R.string.LoginActivity_LoginError_Message_Password);
            final DialogOneButton loginDialog = new DialogOneButton(context, title, message, Gravity.CENTER, false);
            loginDialog.show();
            loginDialog.setOnOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(btnCallback != null) {
                        btnCallback.onButtonClick();
                    }
                    loginDialog.dismiss();
                }
            });
        } catch (Exception e){
            if(callback != null) {
                callback.onException(e);
            }
        }
    }

    public void showBlank(Context context, final ButtonCallback callback, ExceptionCallback exceptionCallback){}
}
