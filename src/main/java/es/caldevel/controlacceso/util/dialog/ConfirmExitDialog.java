/*
 * Shows a dialog that cannot be cancelled, asking to confirm quitting, with three buttons: exit,
 * cancel and exit with logout. onAttach keeps the host activity in a weak reference, and
 * onCreateDialog inflates the layout, fills in the texts from resources through that reference and
 * wires the buttons. Exit passes false and exit-with-logout passes true to MainActivity.quit, in
 * each case only when the host is a MainActivity; every button then dismisses the dialog.
 */
package es.caldevel.controlacceso.util.dialog;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;

import es.caldevel.controlacceso.R;
import es.caldevel.controlacceso.activities.MainActivity;

import java.lang.ref.WeakReference;

public class ConfirmExitDialog extends DialogFragment {

    private MaterialButton exitBUtton;

    private MaterialButton cancelButtton;

    private MaterialButton exitAndLogoutButton;

    private TextView titleTextView;
    private TextView descriptionTextView;
    private String title;
    private String description;
    /**
     * Held weakly so the dialog does not keep the activity alive; onAttach replaces it before
     * onCreateDialog runs, so the get calls in initViewsValues see the attached activity.
     */
    private WeakReference<Context> context;

    /** Used by the fragment manager when it re-creates the dialog, after a rotation. */
    public ConfirmExitDialog() {
    }

    /**
     * The context given here is kept only until onAttach overwrites it.
     */
    public ConfirmExitDialog(Context context) {
        this.context = new WeakReference<>(context);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity showing the dialog, also the new one after a re-creation.
        this.context = new WeakReference<>(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title or buttons are set on the builder, so everything shown comes from the inflated
        // layout.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_confirm_exit, null);
        initViews(view);
        // Must come after initViews, which assigns the view fields written here.
        initViewsValues();
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        // The listeners capture this reference rather than the activity, so a click after the
        // activity is gone only dismisses.
        initListeners(alertDialog, this.context);
        if(alertDialog.getWindow() != null) {
            // A transparent window background leaves only the layout's own drawing visible instead
            // of the default dialog frame.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Back presses and outside touches do not close it, so the user has to pick one of the
        // buttons.
        setCancelable(FALSE);
        return alertDialog;
    }

    /**
     * Inicia los textos de los elementos
     */
    private void initViewsValues(){
        titleTextView.setText(R.string.confirm_quit_title);
        descriptionTextView.setText(R.string.confirm_quit);
        this.exitBUtton.setText(this.context.get().getString(R.string.yes));
        this.cancelButtton.setText(this.context.get().getString(R.string.no));
    }

    /**
     * Inicializamos los elements de la vista
     * @param view vista actual
     */
    private void initViews(View view){
        this.titleTextView = view.findViewById(R.id.dialog_title);
        this.descriptionTextView = view.findViewById(R.id.dialog_description);
        this.exitBUtton = view.findViewById(R.id.dialog_primary);
        this.cancelButtton = view.findViewById(R.id.dialog_secundary);
        this.exitAndLogoutButton = view.findViewById(R.id.dialog_logout);
    }

    /**
     * Listener de los botones si se acepta o deniega la opción
     * @param alertDialog dialogo actual
     */
    private void initListeners(final Dialog alertDialog, final WeakReference<Context> ctx){
        exitBUtton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes false to quit, whereas the logout button passes true.
                if(ctx.get() instanceof MainActivity){
                    ((MainActivity) ctx.get()).quit(FALSE);
                }
                alertDialog.dismiss();
            }
        });
        cancelButtton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        exitAndLogoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ctx.get() instanceof MainActivity){
                    ((MainActivity) ctx.get()).quit(TRUE);
                }
                alertDialog.dismiss();
            }
        });
    }
}
