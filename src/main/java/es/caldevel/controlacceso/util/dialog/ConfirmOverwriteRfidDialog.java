/*
 * Asks a yes/no question with a title and description chosen by the caller, and reports the answer
 * to the host MainActivity through notifyRfidOverwriteOption, true for yes and false for no. The
 * constructor stores both texts in the fragment arguments; onAttach reads them back and keeps the
 * attached activity as a weak reference, then onCreateDialog inflates the shared custom layout,
 * sets the texts and wires both buttons. The dialog cannot be cancelled, so closing it takes a
 * button press, and each press reports an answer when the host is a MainActivity.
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

public class ConfirmOverwriteRfidDialog extends DialogFragment {

    private MaterialButton confirmButton;
    private MaterialButton denyButton;
    private TextView titleTextView;
    private TextView descriptionTextView;
    private String title;
    private String description;
    /**
     * Held weakly so the dialog does not keep the activity alive; onAttach replaces it before
     * onCreateDialog reads it.
     */
    private WeakReference<Context> context;

    /** Used by the fragment manager when it re-creates the dialog, after a rotation. */
    public ConfirmOverwriteRfidDialog() {
    }

    public ConfirmOverwriteRfidDialog(String title, String description, Context context) {
        this.title = title;
        this.description = description;
        this.context = new WeakReference<>(context);
        // Kept in the arguments, so that a re-created dialog shows the same texts.
        Bundle arguments = new Bundle();
        // The keys "title" and "description" must match the ones read back in onAttach.
        arguments.putString("title", title);
        arguments.putString("description", description);
        setArguments(arguments);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity showing the dialog, also the new one after a re-creation.
        this.context = new WeakReference<>(context);
        // requireArguments throws when no arguments were set, so a dialog made with the empty
        // constructor needs setArguments before it is attached. On a first attach this overwrites
        // the constructor's fields with the same values.
        this.title = requireArguments().getString("title");
        this.description = requireArguments().getString("description");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_custom, null);
        initViews(view);
        // Reads title and description, so it depends on onAttach having run and on initViews
        // having found the views.
        initViewsValues();
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        initListeners(alertDialog, this.context);
        if(alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Back presses and outside touches leave the dialog open.
        setCancelable(FALSE);
        return alertDialog;
    }

    /**
     * Inicia los textos de los elementos
     */
    private void initViewsValues(){
        this.titleTextView.setText(this.title);
        this.descriptionTextView.setText(this.description);
        this.confirmButton.setText(this.context.get().getString(R.string.yes));
        this.denyButton.setText(this.context.get().getString(R.string.no));
    }

    /**
     * Inicializamos los elements de la vista
     * @param view vista actual
     */
    private void initViews(View view){
        this.titleTextView = view.findViewById(R.id.dialog_title);
        this.descriptionTextView = view.findViewById(R.id.dialog_description);
        this.confirmButton = view.findViewById(R.id.dialog_primary);
        this.denyButton = view.findViewById(R.id.dialog_secundary);
    }

    /**
     * Listener de los botones si se acepta o deniega la opción
     * @param alertDialog dialogo actual
     */
    private void initListeners(final Dialog alertDialog, final WeakReference<Context> ctx){
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Notifies before dismissing; if the activity has been collected or is of another
                // type, only the dismiss happens.
                if(ctx.get() instanceof MainActivity){
                    ((MainActivity) ctx.get()).notifyRfidOverwriteOption(TRUE);
                }
                alertDialog.dismiss();
            }
        });
        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ctx.get() instanceof MainActivity){
                    ((MainActivity) ctx.get()).notifyRfidOverwriteOption(FALSE);
                }
                alertDialog.dismiss();
            }
        });
    }
}
