/*
 * Defines the two row kinds of the home list: headers that carry only a title, and entries
 * carrying an index, transaction id, name, status, notes and meet-with text. Both answer isSection
 * and getTitle, which the adapter's filter uses to match headers by first letter and entries by
 * full prefix.
 */
package com.rc.sales_pro.Fragment.Home;

public class HomePojo {
    public interface Item {
        public boolean isSection();

        public String getTitle();
    }

    public static class SectionItem implements Item {
        private final String title;

        public SectionItem(String title) {
            this.title = title;
        }

        @Override
        public boolean isSection() {
            return true;
        }

        @Override
        public String getTitle() {
            return title;
        }
    }

    public static class EntryItem implements Item {
        public int index;
        public String name,TransactionID,status,notes,meet_with;

        /**
         * Argument order differs from field order: the transaction id comes before the name.
         */
        public EntryItem(int index, String TransactionID, String name, String status, String notes, String meet_with) {
            this.index = index;
            this.name = name;
            this.TransactionID = TransactionID;
            this.status = status;
            this.notes = notes;
            this.meet_with = meet_with;
        }

        public int getIndex() {
            return index;
        }

        public String getMeetWith() {
            return meet_with;
        }

        public String getName() {
            return name;
        }

        public String getNotes() {
            return notes;
        }

        public String getStatus() {
            return status;
        }

        /**
         * An entry's title is its name, so filtering matches on the name.
         */
        @Override
        public String getTitle() {
            return name;
        }

        public String getTransactionID() {
            return TransactionID;
        }

        @Override
        public boolean isSection() {
            return false;
        }
    }
}
