/*
 * Rebuilds a zab from a Parcel by looping over headed fields until the position reaches the end
 * offset from a_2.F. The id taken from each header picks the target: id 1 fills the int, id 2 the
 * StringToIntConverter via that class's CREATOR, and any other id goes to a_2.E. Fields that are
 * absent keep 0 and null.
 */
package parcel.converter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.server.converter.StringToIntConverter;
import com.google.android.gms.common.server.converter.zab;

import a0.a_2;

public final class ZabCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = a_2.F(parcel);
        StringToIntConverter stringToIntConverter = null;
        int i = 0;
        while (parcel.dataPosition() < end) {
            int header = a_2.y(parcel);
            int fieldId = a_2.u(header);
            if (fieldId == 1) {
                i = a_2.A(parcel, header);
            } else if (fieldId != 2) {
                a_2.E(parcel, header);
            } else {
                stringToIntConverter = a_2.n(parcel, header, StringToIntConverter.CREATOR);
            }
        }
        a_2.t(parcel, end);
        return new zab(i, stringToIntConverter);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zab[i];
    }
}
