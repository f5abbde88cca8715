/*
 * Asks for four numbers with four NumberPickers whose maximums are set in the constructor. The
 * constructor prepares the builder and inflated view, show adds the confirm button, displays the
 * dialog and sets up each picker, and onPositive reads the pickers back. The picker fields are
 * filled only by show, so the callback can run only after it.
 */
package app.audio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.NumberPicker;

import calrador.photog.future.ir.visualizer.R;

public class NumberPickerDialog {

    Context context;
    AlertDialog.Builder builder;
    /**
     * Upper bounds for the four pickers; the minimums keep the NumberPicker default.
     */
    int firstMax, secondMax, thirdMax, fourthMax;
    NumberPicker firstPicker, secondPicker, thirdPicker, fourthPicker;



    public NumberPickerDialog(Context context, int firstMax, int secondMax, int thirdMax, int fourthMax){
        this.context = context;
        this.firstMax = firstMax;
        this.secondMax = secondMax;
        this.thirdMax = thirdMax;
        this.fourthMax = fourthMax;
        createBuilder();
    }

    public interface PickCallback
    {
        void onPick(int first , int second , int third , int fourth);
    }

    public void createBuilder()
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        builder = new AlertDialog.Builder(context);
        builder.setView(inflater.inflate(R.layout.number_picker_dialog, null));
    }

    /**
     * The starting values shift by one picker: the first picker always starts at 0, and first,
     * second and third go to the second, third and fourth pickers. For example, show(5, 10, 20,
     * cb) starts the pickers at 0, 5, 10 and 20.
     */
    public void show(int first, int second, int third ,PickCallback callback)
    {
        builder.setPositiveButton("تایید", (dialog, i) -> onPositive(callback, dialog, i));
        Dialog layout = builder.show();
        firstPicker = layout.findViewById(R.id.first);
        // The maximum is set before the value so the value is clamped to the new range rather than
        // the default one.
        firstPicker.setMaxValue(firstMax);
        firstPicker.setValue(0);
        secondPicker = layout.findViewById(R.id.second);
        secondPicker.setMaxValue(secondMax);
        secondPicker.setValue(first);
        thirdPicker = layout.findViewById(R.id.third);
        thirdPicker.setMaxValue(thirdMax);
        thirdPicker.setValue(second);
        fourthPicker = layout.findViewById(R.id.fourth);
        fourthPicker.setMaxValue(fourthMax);
        fourthPicker.setValue(third);
    }

    /**
     * Reads the pickers when the button is clicked, so the callback gets whatever the user last
     * scrolled to.
     */
    private void onPositive(PickCallback callback, DialogInterface dialog, int i) {
        callback.onPick(firstPicker.getValue() , secondPicker.getValue() , thirdPicker.getValue(), fourthPicker.getValue());
    }

}
