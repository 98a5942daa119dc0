/*
 * onSuccess follows storing the configs; onError carries the cause otherwise.
 */
package zallerex.android.experiment.callback;

/**
 * Told once the configs from the server are stored, or why they could not be.
 */
public interface IInitCallBack {
    void onSuccess();

    void onError(Exception error);
}
