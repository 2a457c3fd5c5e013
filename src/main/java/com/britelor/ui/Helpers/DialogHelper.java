/*
 * Builds the app's alert dialogs from inflated layouts, reached through one lazily created shared
 * instance. Each method inflates its layout, fills the text views it knows by id and shows the
 * dialog at once. The success and notification dialogs wire their own OK buttons to dismiss. The
 * drawer dialog uses the builder's positive button instead.
 */
package com.britelor.ui.Helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.britelor.R;

/**
 * Janelas de diálogo do aplicativo: sucesso ao salvar, itens do menu lateral e notificações.
 */
public class DialogHelper {

    /**
     * Created on the first getInstance call; the class has no instance fields, so sharing it
     * carries no state.
     */
    private static DialogHelper instance;

    public static DialogHelper getInstance() {
        if (instance == null) {
            instance = new DialogHelper();
        }
        return instance;
    }

    /**
     * Mostra origem, destino e data salvos. O OK abre a intent e fecha a tela que salvou.
     */
    public void exibirAlertaSucessoPedido(final Intent intent, final Activity activity, String message, int layout,
                                          String deOnde, String paraOnde, String dataHora) {
        // Inflated with a null parent, since the dialog supplies the container; the layout passed
        // in must contain the three text ids and btnOKSucesso, or findViewById returns null.
        View view = LayoutInflater.from(activity).inflate(layout, null);
        ((TextView) view.findViewById(R.id.deOndeSucessoText)).setText(deOnde);
        ((TextView) view.findViewById(R.id.paraOndeSucessoText)).setText(paraOnde);
        ((TextView) view.findViewById(R.id.dataHoraSucessoText)).setText(dataHora);

        // Not cancelable, so back or a tap outside cannot close it; the OK button below is the
        // only way out.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(message)
                .setView(view)
                .setCancelable(false)
                .create();
        // The dialog is built before this listener so the click handler can dismiss it.
        view.findViewById(R.id.btnOKSucesso).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the activity finishes, so the dialog's window is not left on a
                // finished activity.
                dialog.dismiss();
                activity.startActivity(intent);
                activity.finish();
            }
        });
        dialog.show();
    }

    /**
     * Mostra o layout de um item do menu lateral; theme 0 usa o tema padrão.
     */
    public void showDrawerDialog(Context context, int theme, int layout) {
        // The theme goes to the builder's two-argument constructor; the positive button's null
        // listener just closes the dialog.
        new AlertDialog.Builder(context, theme)
                .setView(LayoutInflater.from(context).inflate(layout, null))
                .setPositiveButton(R.string.closeDialog, null)
                .show();
    }

    public void showNotificationDialog(Context context, String title, String body) {
        // The pop_up_notification layout must contain notificationBody and btnOkNotification.
        View view = LayoutInflater.from(context).inflate(R.layout.pop_up_notification, null);
        ((TextView) view.findViewById(R.id.notificationBody)).setText(body);

        // Unlike the success dialog this one stays cancelable, so back also closes it.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .create();
        view.findViewById(R.id.btnOkNotification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
