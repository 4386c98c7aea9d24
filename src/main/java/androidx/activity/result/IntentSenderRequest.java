/*
 * Immutable request holding an IntentSender, an optional Intent and two int flag fields, which it
 * can write to a Parcel.
 */
package androidx.activity.result;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import support.ParcelCreatorAdapter;

public final class IntentSenderRequest implements Parcelable {
    public static final Parcelable.Creator<IntentSenderRequest> CREATOR = new ParcelCreatorAdapter(3);
    public final Intent intent;
    public final IntentSender intentSender;
    public final int flagMask;
    public final int flagValues;

    public IntentSenderRequest(IntentSender intentSender, Intent intent, int flagMask, int flagValues) {
        this.intentSender = intentSender;
        this.intent = intent;
        this.flagMask = flagMask;
        this.flagValues = flagValues;
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // writeParcelable stores each object's class name, or a null marker for a null sender or
        // intent, so a reader must take the values in this order: sender, intent, mask, values.
        parcel.writeParcelable(this.intentSender, flags);
        parcel.writeParcelable(this.intent, flags);
        parcel.writeInt(this.flagMask);
        parcel.writeInt(this.flagValues);
    }
}
