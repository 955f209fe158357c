/*
 * Five independent int counters, one per tab (im, contacts, nodes, news, more). Each starts at 0,
 * and the setters accept any value, including negatives.
 */
package com.valvotix.lianxin.bean.others;

public class TabBadge {
    private int im;
    private int contacts;
    private int nodes;
    private int news;
    private int more;

    public int getIm() {
        return im;
    }

    public void setIm(int im) {
        this.im = im;
    }

    public int getContacts() {
        return contacts;
    }

    public void setContacts(int contacts) {
        this.contacts = contacts;
    }

    public int getNodes() {
        return nodes;
    }

    public void setNodes(int nodes) {
        this.nodes = nodes;
    }

    public int getNews() {
        return news;
    }

    public void setNews(int news) {
        this.news = news;
    }

    public int getMore() {
        return more;
    }

    public void setMore(int more) {
        this.more = more;
    }
}
