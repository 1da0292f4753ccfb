/*
 * Holds app-wide social session values in static fields: the signed-in user, the current post and
 * the remote config. Each getter reads the config and returns a built-in default when config is
 * null. Most getters also fall back when the configured value is zero or negative, but
 * getFeedAmountOfPreloadAds and getFeedFirstAdsPosition return whatever the config holds.
 */
package com.fennolor.art.studio.social.session;

import com.fennolor.art.studio.social.model.Config;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;

public class SocialState
{
    public static User currentUser;
    public static Post currentPost;
    public static Config config;

    public static int getFeedPagingLength()
    {
        if (config != null && config.feedPagingLength > 0)
        {
            return config.feedPagingLength;
        }

        return 30;
    }

    public static long getMaxUploadImageSize()
    {
        if (config != null && config.maxLengthUploadImage > 0)
        {
            return config.maxLengthUploadImage;
        }

        // The default is 5 * 1024 * 1024 = 5,242,880.
        return 5 * 1024 * 1024;
    }

    public static long getLoadMoreThreshold()
    {
        if (config != null && config.loadMoreThreshold > 0)
        {
            return config.loadMoreThreshold;
        }

        return 5;
    }

    public static int getFeedAmountOfPreloadAds()
    {
        if (config != null)
        {
            return config.feedAmountOfPreloadAds;
        }

        return 1;
    }

    public static int getFeedAdsPosition()
    {
        if (config != null && config.feedAdsPosition > 0)
        {
            return config.feedAdsPosition;
        }

        return 12;
    }

    public static int getFeedFirstAdsPosition()
    {
        if (config != null)
        {
            return config.feedFirstAdsPosition;
        }

        return 5;
    }

    public static long getNotificationLifetime()
    {
        if (config != null && config.notificationRemoveDuration > 0)
        {
            return config.notificationRemoveDuration;
        }

        // The product is computed in int and equals 172,800,000, well under the int limit, before
        // it widens to long.
        return 1000 * 60 * 60 * 48; // 2 days
    }
}
