/*
 * Upload settings from the server, kept as strings with defaults of level "1", model "0", slice
 * "256" and path "". LogZipHandler reads model as the upload type, reads path as the game log
 * location, and checks sign against an encrypted concatenation of app, channel, model, level and
 * path.
 */
package com.lanrato.riversdk.core.upload.model;

public class UploadConfig {
    private String level = "1";

    private String model = "0";

    private String slice = "256";

    private String path = "";

    //    sign 签名验证
    private String sign;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * A slice that is not an integer falls back to 256. For example, "512" gives 512, and "abc"
     * logs the error and gives 256.
     */
    public int getSlice() {
        try {
            return Integer.parseInt(slice);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 256;
    }

    public void setSlice(String slice) {
        this.slice = slice;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        return "UploadConfig{" +
                "level='" + level + '\'' +
                ", model='" + model + '\'' +
                ", slice='" + slice + '\'' +
                ", path='" + path + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }
}
