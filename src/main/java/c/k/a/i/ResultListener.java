package c.k.a.i;

import com.solrelia.smartmedic.core.SmartMedicJni;

/** Receives the SmartMedic engine's events: an event code and its text. */
public interface ResultListener extends SmartMedicJni.ResultCallback {
    void onResult(int code, String text);
}
