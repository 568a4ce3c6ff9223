/*
 * Holds one user's id, name, screen name and original picture URL; the constructor fills the
 * public fields, each getter returns one unchanged, and the fields can also be written directly.
 */
package com.cytalia.fstalker.gson;

public class TwtUser {

    public long Id;
    public String Name;
    public String ScreenName;
    public String OriginalProfileImageURL;

    public TwtUser(long id, String name, String screenName, String originalProfileImageURL) {
        Id = id;
        Name = name;
        ScreenName = screenName;
        OriginalProfileImageURL = originalProfileImageURL;
    }

    public long getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getScreenName() {
        return ScreenName;
    }

    public String getOriginalProfileImageURL() {
        return OriginalProfileImageURL;
    }
}
