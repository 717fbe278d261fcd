/*
 * A member record that can travel between Android components as a Parcelable and can be built from
 * a JSON object. writeToParcel and readFromParcel handle the seven fields in one fixed order.
 * CREATOR rebuilds an instance through the private Parcel constructor, and parseJsonObject builds
 * one from named JSON keys.
 */
package com.velritix.ane.AirTWShare.Models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class JMember implements Parcelable {
    public String name;
    public String fathername;
    public String locality;
    public String profileimage;
    public int age;
    public int receiver_id;
    public int conversation_id;

    /**
     * Android uses this to recreate members from a Parcel. createFromParcel reads the fields in
     * the same order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<JMember> CREATOR
            = new Parcelable.Creator<JMember>() {
        public JMember createFromParcel(Parcel in) {
            return new JMember(in);
        }

        public JMember[] newArray(int size) {
            return new JMember[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match readFromParcel exactly: four strings, then age, receiver_id and
     * conversation_id. Reordering either method, or adding a field to only one of them, shifts
     * every value that follows.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(fathername);
        dest.writeString(locality);
        dest.writeString(profileimage);
        dest.writeInt(age);
        dest.writeInt(receiver_id);
        dest.writeInt(conversation_id);
    }

    public void readFromParcel(Parcel in) {
        name = in.readString();
        fathername = in.readString();
        locality = in.readString();
        profileimage = in.readString();
        age = in.readInt();
        receiver_id = in.readInt();
        conversation_id = in.readInt();
    }

    private JMember(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The parameter order differs from the field order: age comes before the picture, and rid and
     * cid set receiver_id and conversation_id.
     */
    public JMember(String name, String fathername, String locality, int age, String pic, int rid, int cid) {
        this.name = name;
        this.locality = locality;
        this.age = age;
        this.fathername = fathername;
        this.profileimage = pic;
        this.receiver_id = rid;
        this.conversation_id = cid;
    }

    /**
     * Every key is required. If any string or int is missing or has the wrong type, the trace is
     * printed and null is returned instead of a partial member.
     */
    public static JMember parseJsonObject(JSONObject obj) {
        JMember member = null;
        try {
            String name = obj.getString("name");
            String fathername = obj.getString("fathername");
            String locality = obj.getString("locality");
            String profileimage = obj.getString("profileimage");
            int age = obj.getInt("age");
            int receiver_id = obj.getInt("receiver_id");
            int conversation_id = obj.getInt("conversation_id");
            member = new JMember(name, fathername, locality, age, profileimage, receiver_id, conversation_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return member;


    }
}
