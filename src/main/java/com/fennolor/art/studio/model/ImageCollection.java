/*
 * Holds one MediaStore bucket: its id, name and cover id, three lists that describe its images
 * side by side, and the items shown for it. The getters return the live lists, so callers fill
 * them in place.
 */
package com.fennolor.art.studio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One MediaStore bucket: its id, name and cover, parallel lists of its images' ids, orientations
 * and paths, and the items shown for it.
 */
public class ImageCollection {
    private int bucketId;
    private String name;
    private long coverImageId;
    /**
     * Index i of imageIds, orientations and paths describes the same image. Nothing here keeps the
     * three lists the same length; callers must add to all three together.
     */
    private final List<Long> imageIds = new ArrayList<>();
    private final List<Integer> orientations = new ArrayList<>();
    private final List<String> paths = new ArrayList<>();
    /**
     * Not final because setItems swaps in a new list.
     */
    private ArrayList<ImageItem> items = new ArrayList<>();

    public int getBucketId() {
        return bucketId;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCoverImageId() {
        return coverImageId;
    }

    public void setCoverImageId(long coverImageId) {
        this.coverImageId = coverImageId;
    }

    public List<Long> getImageIds() {
        return imageIds;
    }

    public List<Integer> getOrientations() {
        return orientations;
    }

    public List<String> getPaths() {
        return paths;
    }

    public ArrayList<ImageItem> getItems() {
        return items;
    }

    public void setItems(List<ImageItem> items) {
        // Copies the given list, so later changes to the caller's list don't appear here.
        this.items = new ArrayList<>(items);
    }
}
