package com.pelvilor.aitranslate.model;

/**
 * One album of the gallery: the name of its folder and the path of its first image, which also
 * locates the folder.
 */
public class ModelPhotoAlbum {
    public String folderName;
    public String imagePath;

    public ModelPhotoAlbum(String folderName, String imagePath) {
        this.folderName = folderName;
        this.imagePath = imagePath;
    }
}
