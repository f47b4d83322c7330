package com.ixnonor.crafts.fragment.article_read;

/**
 * One entry of the article list: its author, title, id, first image URL and first description.
 */
public class ArticleItem {
    private String author;
    private String title;
    private int id;
    private String image;
    private String description;

    public ArticleItem(String author, String title, int id, String image, String description) {
        this.author = author;
        this.title = title;
        this.id = id;
        this.image = image;
        this.description = description;
    }

    public String getAuthor() {
        return author;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return image;
    }

    public String getDescription() {
        return description;
    }
}
