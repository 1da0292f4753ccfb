/*
 * Carries app settings read from the database: an upload size limit, feed paging and ad placement,
 * how long notifications last, a forced-update version and whether the leaderboard is active. Each
 * excluded static constant pairs with an instance field of like name, and @IgnoreExtraProperties
 * lets the stored object hold keys this class lacks.
 */
package com.fennolor.art.studio.social.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class Config {
    @Exclude
    public static final int LOAD_MORE_THRESHOLD = 5;
    @Exclude
    public static final long MAX_LENGTH_UPLOAD_IMAGE = 5 * 1024 * 1024;
    @Exclude
    public static final long NOTIFICATION_REMOVE_DURATION = 2 * 24 * 60 * 60 * 1000l;
    @Exclude
    public static final int FEEDS_PAGING_LENGTH = 30;
    @Exclude
    public static final int FEED_ADS_POSITION = 12;
    @Exclude
    public static final int FEED_AMOUNT_PRELOAD_ADS = 1;
    @Exclude
    public static final int FEED_FIRST_ADS_POSITION = 5;

    public long maxLengthUploadImage;
    public int loadMoreThreshold;

    public boolean showAdsSocialProfile;
    public boolean showAdsSocialFeed;
    public int feedPagingLength;
    public int feedAdsPosition;
    public int feedAmountOfPreloadAds;
    public int feedFirstAdsPosition;


    public long notificationRemoveDuration;

    public int forceUpdateVersionCode;
    public int forceUpdateStatus;

    /**
     * Defaults to true, so a stored config without this key leaves the leaderboard active, while
     * the other fields fall back to 0, false or null.
     */
    public boolean leaderBoardActive = true;
    public String leaderBoardMaintenanceMessage;


    /**
     * The database mapper builds the object with this constructor and then sets only the fields
     * found in the stored data.
     */
    public Config() {
    }

    public Config(long maxLengthUploadImage, int loadMoreThreshold, boolean showAdsSocialProfile, boolean showAdsSocialFeed, int feedPagingLength, int feedAdsPosition, int feedAmountOfPreloadAds, int feedFirstAdsPosition, long notificationRemoveDuration, int forceUpdateVersionCode, int forceUpdateStatus, boolean leaderBoardActive, String leaderBoardMaintenanceMessage) {
        this.maxLengthUploadImage = maxLengthUploadImage;
        this.loadMoreThreshold = loadMoreThreshold;
        this.showAdsSocialProfile = showAdsSocialProfile;
        this.showAdsSocialFeed = showAdsSocialFeed;

        this.feedPagingLength = feedPagingLength;
        this.feedAdsPosition = feedAdsPosition;
        this.feedAmountOfPreloadAds = feedAmountOfPreloadAds;
        this.feedFirstAdsPosition = feedFirstAdsPosition;

        this.notificationRemoveDuration = notificationRemoveDuration;
        this.forceUpdateVersionCode = forceUpdateVersionCode;
        this.forceUpdateStatus = forceUpdateStatus;

        this.leaderBoardActive = leaderBoardActive;
        this.leaderBoardMaintenanceMessage = leaderBoardMaintenanceMessage;

    }
}
