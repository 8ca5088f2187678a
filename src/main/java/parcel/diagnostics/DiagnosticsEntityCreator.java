/*
 * Rebuilds a FavaDiagnosticsEntity from a Parcel by reading headed fields until the position
 * reaches the end offset from a_2.F. Header id 1 fills the first int, id 2 the string and id 3 the
 * last int, and other ids go to a_2.E. Absent fields stay 0, null and 0, and the values reach the
 * constructor in id order whatever their order in the parcel.
 */
package parcel.diagnostics;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.server.FavaDiagnosticsEntity;

import a0.a_2;

public final class DiagnosticsEntityCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int intField3 = 0;
        int end = a_2.F(parcel);
        int intField1 = 0;
        String stringField = null;
        while (parcel.dataPosition() < end) {
            int header = a_2.y(parcel);
            int fieldId = a_2.u(header);
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        a_2.E(parcel, header);
                    } else {
                        intField3 = a_2.A(parcel, header);
                    }
                } else {
                    stringField = a_2.o(parcel, header);
                }
            } else {
                intField1 = a_2.A(parcel, header);
            }
        }
        a_2.t(parcel, end);
        return new FavaDiagnosticsEntity(intField1, stringField, intField3);
    }

    @Override
    public final Object[] newArray(int i) {
        return new FavaDiagnosticsEntity[i];
    }
}
