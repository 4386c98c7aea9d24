/*
 * Parcelable.Creator shared by androidx.activity.result: mode 2 reads ActivityResult, mode 3 reads
 * IntentSenderRequest in the order its writeToParcel wrote them.
 */
package support;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;

/**
 * Rebuilds an activity-result object from a parcel, chosen by mode. Mode 2 lets ActivityResult
 * read the parcel itself, and any other mode reads an IntentSenderRequest field by field; newArray
 * picks its array type by the same mode.
 */
public final class ParcelCreatorAdapter implements Parcelable.Creator {
    public final int mode;

    public ParcelCreatorAdapter(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        if (mode == 2) {
            return new ActivityResult(parcel);
        }
        // The four reads must keep the writer's order (sender, fill-in intent, flag mask, flag
        // values), or each field gets another's bytes.
        IntentSender sender = parcel.readParcelable(IntentSender.class.getClassLoader());
        Intent intent = parcel.readParcelable(Intent.class.getClassLoader());
        int flagMask = parcel.readInt();
        return new IntentSenderRequest(sender, intent, flagMask, parcel.readInt());
    }

    @Override
    public final Object[] newArray(int size) {
        return mode == 2 ? new ActivityResult[size] : new IntentSenderRequest[size];
    }
}
