/*
 * Plain data holders for the server's chapter-end recommendation reply. A top-level object holds
 * one LocalBookRecommendBean, which holds the source book id, a recommendation type, the interval
 * and a list of BooksBean entries. Every field is private behind a getter and setter, the bean
 * properties a JSON binder fills. Fields the reply lacks keep Java defaults (0, false or null), so
 * getBooks and getTags can return null.
 */
package com.torbedor.iReader.chaprec;

import java.util.List;

/**
 * The recommendation reply of the server (read with fastjson): books recommended at chapter ends.
 */
public class ChapterRec {
    /**
     * Stays null when the reply has no such object.
     */
    private LocalBookRecommendBean localBookRecommend;

    public LocalBookRecommendBean getLocalBookRecommend() {
        return localBookRecommend;
    }

    public void setLocalBookRecommend(LocalBookRecommendBean bean) {
        localBookRecommend = bean;
    }

    public static class LocalBookRecommendBean {
        private int bookId;
        private String recType;
        /**
         * May be null or empty; callers check before reading an entry.
         */
        private List<BooksBean> books;
        /** a book is recommended every chapterInterval chapters */
        private int chapterInterval;

        public int getChapterInterval() {
            return chapterInterval;
        }

        public void setChapterInterval(int chapterInterval) {
            this.chapterInterval = chapterInterval;
        }

        public int getBookId() {
            return bookId;
        }

        public void setBookId(int bookId) {
            this.bookId = bookId;
        }

        public String getRecType() {
            return recType;
        }

        public void setRecType(String recType) {
            this.recType = recType;
        }

        public List<BooksBean> getBooks() {
            return books;
        }

        public void setBooks(List<BooksBean> books) {
            this.books = books;
        }

        public static class BooksBean {
            private int bookId;
            private String bookName;
            private String author;
            private String urlCover;
            private String desc;
            /**
             * Stays null when the reply has no tags.
             */
            private List<String> tags;
            /** the id of the same book in another edition (0 = none) */
            private int relationBookId;
            /** the book is on the shelf (kept by the reader) */
            private boolean addShelf;

            public int getRelationBookId() {
                return relationBookId;
            }

            public void setRelationBookId(int relationBookId) {
                this.relationBookId = relationBookId;
            }

            public boolean isAddShelf() {
                return addShelf;
            }

            public void setAddShelf(boolean addShelf) {
                this.addShelf = addShelf;
            }

            public int getBookId() {
                return bookId;
            }

            /** the book's id (its bookId) */
            public int getId() {
                // Same value as getBookId; because it is a getter, writing the bean to JSON may
                // also give an "id" property.
                return bookId;
            }

            public void setBookId(int bookId) {
                this.bookId = bookId;
            }

            public String getBookName() {
                return bookName;
            }

            public void setBookName(String bookName) {
                this.bookName = bookName;
            }

            public String getAuthor() {
                return author;
            }

            public void setAuthor(String author) {
                this.author = author;
            }

            public String getUrlCover() {
                return urlCover;
            }

            public void setUrlCover(String urlCover) {
                this.urlCover = urlCover;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public List<String> getTags() {
                return tags;
            }

            public void setTags(List<String> tags) {
                this.tags = tags;
            }
        }
    }
}
