package com.torbedor.iReader.chaprec;

import java.util.List;

/**
 * The recommendation reply of the server (read with fastjson): books recommended at chapter ends.
 */
public class ChapterRec {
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
        private List<BooksBean> books;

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
            private List<String> tags;

            public int getBookId() {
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
