package com.jaltevia.bean;

/**
 * A friend from the friends query: the platform user and the matching third-party (Facebook)
 * user; status is true when the server reports the friend's status as "0".
 */
public class FacebookFriendsBean {
    private String platformUserId;
    private String name;
    private String picture;
    private String thirdUserId;
    private String thirdPicture;
    private String thirdName;
    private boolean status;

    public FacebookFriendsBean(String platformUserId, String name, String picture, String thirdUserId,
            String thirdPicture, String thirdName, boolean status) {
        this.platformUserId = platformUserId;
        this.name = name;
        this.picture = picture;
        this.thirdUserId = thirdUserId;
        this.thirdPicture = thirdPicture;
        this.thirdName = thirdName;
        this.status = status;
    }

    public String getPlatformUserId() {
        return platformUserId;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public String getThirdUserId() {
        return thirdUserId;
    }

    public String getThirdPicture() {
        return thirdPicture;
    }

    public String getThirdName() {
        return thirdName;
    }

    public boolean isStatus() {
        return status;
    }
}
