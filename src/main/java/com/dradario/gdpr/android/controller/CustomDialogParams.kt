/*
 * Makes a custom dialog class and its fullscreen flag parcelable by hand, so they can be written
 * into a Parcel and read back.
 */
package com.dradario.gdpr.android.controller

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class CustomDialogParams(
        val customDialogClass: Class<*>,
        val customDialogFullscreen: Boolean = true
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order, class first and then the flag as 1 or 0, must match the read order in
     * createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(customDialogClass)
        parcel.writeInt(if (customDialogFullscreen) 1 else 0)
    }

    class CustomDialogParamsCreator : Parcelable.Creator<CustomDialogParams> {
        /**
         * Any nonzero int reads back as true.
         */
        override fun createFromParcel(`in`: Parcel) = CustomDialogParams(
                `in`.readSerializable() as Class<*>,
                `in`.readInt() != 0
        )

        override fun newArray(size: Int): Array<CustomDialogParams?> = arrayOfNulls(size)

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomDialogParams> = CustomDialogParamsCreator()
    }
}
