/*
 * Holds one firmware update as a plain bean, filled by a checker and read by the code that
 * downloads and flashes it. The local and new versions are kept both as numbers for comparison and
 * as display strings. The download is described by URL, expected hash and target path, and
 * PostAction says what to wait for once flashing ends. Every string field starts empty rather than
 * null, and each instance gets its own PostAction, which defaults to type 0.
 */
package com.xa.xdk.update.core.model;

/**
 * One firmware update found by a checker: the module key, the local and new versions, where the
 * firmware comes from and where it is saved, and what to do after flashing it.
 */
public class UpdateInfo {
    /**
     * Module key this update applies to, the same mtKey sent to the firmware center.
     */
    private int key;
    private String name = "";
    private String description = "";
    private long localVersionCode;
    private String localVersionString = "";
    private long newVersionCode;
    private String newVersionString = "";
    private String downloadUrl = "";
    private String fileHash = "";
    /**
     * Where the downloaded firmware is saved; FirmwareVersionChecker derives it from the module
     * key.
     */
    private String outputFilePath = "";
    /**
     * Not null by default, but setPostAction(null) is stored as given and comes back as null.
     */
    private PostAction postAction = new PostAction();

    public int getKey() { return key; }
    public void setKey(int key) { this.key = key; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public long getLocalVersionCode() { return localVersionCode; }
    public void setLocalVersionCode(long localVersionCode) { this.localVersionCode = localVersionCode; }
    public String getLocalVersionString() { return localVersionString; }
    public void setLocalVersionString(String localVersionString) { this.localVersionString = localVersionString; }
    public long getNewVersionCode() { return newVersionCode; }
    public void setNewVersionCode(long newVersionCode) { this.newVersionCode = newVersionCode; }
    public String getNewVersionString() { return newVersionString; }
    public void setNewVersionString(String newVersionString) { this.newVersionString = newVersionString; }
    public String getDownloadUrl() { return downloadUrl; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
    public String getFileHash() { return fileHash; }
    public void setFileHash(String fileHash) { this.fileHash = fileHash; }
    public String getOutputFilePath() { return outputFilePath; }
    public void setOutputFilePath(String outputFilePath) { this.outputFilePath = outputFilePath; }
    public PostAction getPostAction() { return postAction; }
    public void setPostAction(PostAction postAction) { this.postAction = postAction; }

    /**
     * After flashing: type 0 does nothing, 1 waits delayTime ms, 2 waits up to waitTime ms for the
     * device to come back.
     */
    public static class PostAction {
        /**
         * Defaults to 0, so an update without explicit settings does nothing after flashing.
         */
        private int type;
        /**
         * The defaults are a fixed 5 s delay for type 1 and a wait of up to 30 s for the device
         * for type 2.
         */
        private long delayTime = 5000L;
        private long waitTime = 30000L;

        public int getType() { return type; }
        public void setType(int type) { this.type = type; }
        public long getDelayTime() { return delayTime; }
        public void setDelayTime(long delayTime) { this.delayTime = delayTime; }
        public long getWaitTime() { return waitTime; }
        public void setWaitTime(long waitTime) { this.waitTime = waitTime; }
    }
}
