// Stand-in for Firebase's signed-in user (sign-in is not rebuilt): a Parcelable that keeps its email.
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unlike Firebase's abstract FirebaseUser, this stub is built from an email alone and parcels only
 * that.
 */
public class FirebaseUser implements Parcelable {

    private final String email;

    public FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
    }

    public static final Creator<FirebaseUser> CREATOR = new Creator<FirebaseUser>() {
        @Override
        public FirebaseUser createFromParcel(Parcel source) {
            return new FirebaseUser(source.readString());
        }

        @Override
        public FirebaseUser[] newArray(int size) {
            return new FirebaseUser[size];
        }
    };
}
