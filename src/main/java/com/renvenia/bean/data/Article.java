package com.renvenia.bean.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An article handed to the article screens. The one-letter names are the ones the screens read:
 * b body, e page url, f share url, g introduction, h template code, i title, p time in unix
 * seconds, n collected, u.c cover image url, t.c author line.
 */
public class Article implements Parcelable {

    public static class Value {
        public String c;

        Value(String c) {
            this.c = c;
        }
    }

    public String b;
    public String e;
    public String f;
    public String g;
    public String h;
    public String i;
    public String p;
    public boolean n;
    public Value u;
    public Value t;
    public String link;
    public int applyType;
    public boolean applyExpired;

    public Article() {
    }

    protected Article(Parcel in) {
        b = in.readString();
        e = in.readString();
        f = in.readString();
        g = in.readString();
        h = in.readString();
        i = in.readString();
        p = in.readString();
        n = in.readInt() != 0;
        String cover = in.readString();
        u = cover != null ? new Value(cover) : null;
        String author = in.readString();
        t = author != null ? new Value(author) : null;
        link = in.readString();
        applyType = in.readInt();
        applyExpired = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(b);
        dest.writeString(e);
        dest.writeString(f);
        dest.writeString(g);
        dest.writeString(h);
        dest.writeString(i);
        dest.writeString(p);
        dest.writeInt(n ? 1 : 0);
        dest.writeString(u != null ? u.c : null);
        dest.writeString(t != null ? t.c : null);
        dest.writeString(link);
        dest.writeInt(applyType);
        dest.writeInt(applyExpired ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
}
