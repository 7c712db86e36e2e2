/*
 * Abstract base that only keeps the SeriesCatsTask; subclasses supply onItemSelected and
 * onNothingSelected.
 */
package app.task;

import android.widget.AdapterView;

/**
 * The series category gallery's selection listener (set up in SeriesCatsTask.onPostExecute).
 * CategorySelectRunnable (mode 1) gets it and reads the category task from task.
 */
public abstract class SeriesCategoryClickListener implements AdapterView.OnItemSelectedListener {
    /**
     * Lets the selection runnable reach the task's list and activity through the listener it is
     * given.
     */
    public final SeriesCatsTask task;

    public SeriesCategoryClickListener(SeriesCatsTask task) {
        this.task = task;
    }
}
