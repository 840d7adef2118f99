/*
 * Holds one row of the Items table: id, title, content, image name, link and a favorite flag. A
 * second constructor sets only a title and a section number. DataBaseHelper fills the image and
 * link through package-private setters, and the adapter reads every field.
 */
package com.braravo.android.model;

public class Items {

    private int Id;
    private String Title;
    private String Content;
    private String Image;
    private String Link;
    private int Favorite;

    //Its works on complement section title
    public int section = 0;

    /**
     * Package-private, so only classes in this package can create an empty item.
     */
    Items() {
    }

    @SuppressWarnings("SameParameterValue")
    public Items(int id, String title, String content, String image, String link, int favorite) {
        Id = id;
        Title = title;
        Content = content;
        Image = image;
        Link = link;
        Favorite = favorite;
    }

    @SuppressWarnings("SameParameterValue")
    public Items(String title, int section) {
        this.Title = title;
        this.section = section;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        this.Id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        this.Content = content;
    }

    public String getImage() {
        return Image;
    }

    void setImage(String image) {
        this.Image = image;
    }

    public String getLink() {
        return Link;
    }

    void setLink(String link) {
        this.Link = link;
    }

    /**
     * The adapter and DataBaseHelper treat 1 as favorite and 0 as not favorite.
     */
    public int getFavorite() {
        return Favorite;
    }

    public void setFavorite(int favorite) {
        this.Favorite = favorite;
    }
}
