/*
 * Keeps content pages in memory in one shared instance, in the order add received them.
 * getAllContent returns a new list without event and analyst-coverage pages. getContentPageByDocId
 * finds a page by its document id, and clear empties the store before a fresh load.
 */
package com.ixtalor.healthmarkets.database.helpers;

import com.ixtalor.healthmarkets.DocumentType;
import com.ixtalor.healthmarkets.models.ContentPage;

import java.util.ArrayList;
import java.util.List;

public class ContentPageRepository {

    private List<ContentPage> contentPages = new ArrayList<ContentPage>();

    private static ContentPageRepository contentPageRepository = null;

    public static ContentPageRepository getInstance() {
        if (contentPageRepository == null) contentPageRepository = new ContentPageRepository();
        return contentPageRepository;
    }

    public void add(ContentPage contentPage) {
        contentPages.add(contentPage);
    }

    public List<ContentPage> getAllContent() {
        List<ContentPage> contentPageList = new ArrayList<ContentPage>();

        for (ContentPage contentPage : contentPages) {
            DocumentType documentType = DocumentType.valueOf(Integer.valueOf(contentPage.getDtype()));

            if (!DocumentType.EVENT.equals(documentType) && !DocumentType.ANALYST_COVERAGE.equals(documentType)) {
                contentPageList.add(contentPage);
            }
        }

        return contentPageList;
    }

    public void clear() {
        contentPages.clear();
    }

    /**
     * Returns the first page whose docid equals the argument, so with duplicates the earliest
     * added page wins; a null id or no match gives null.
     */
    public ContentPage getContentPageByDocId(String docId) {
        if (docId != null) {
            for (ContentPage page : contentPages) {
                if (docId.equals(page.getDocid())) {
                    return page;
                }
            }
        }

        return null;
    }
}
