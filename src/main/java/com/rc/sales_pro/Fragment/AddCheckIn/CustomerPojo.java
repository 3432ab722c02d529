package com.rc.sales_pro.Fragment.AddCheckIn;

public class CustomerPojo {
    /**
     * The common view of a list row. isSection tells headers from entries, and getTitle is the
     * text the filter matches on.
     */
    public interface Item {
        public boolean isSection();

        public String getTitle();
    }

    /**
     * A customer row. getTitle returns name, so the filter matches entries by name. ScheduleAdd
     * also uses it for a planned visit, with the time in lat and "schedule" in lng.
     */
    public static class EntryItem implements Item {
        public String vendorID,name,address,lat,lng,radius;

        public EntryItem(String vendorID, String name, String address, String lat, String lng, String radius) {
            this.vendorID = vendorID;
            this.name = name;
            this.address = address;
            this.lat = lat;
            this.lng = lng;
            this.radius = radius;
        }

        public String getAddress() {
            return address;
        }

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }

        public String getName() {
            return name;
        }

        public String getRadius() {
            return radius;
        }

        @Override
        public String getTitle() {
            return name;
        }

        public String getVendorID() {
            return vendorID;
        }

        @Override
        public boolean isSection() {
            return false;
        }
    }
}
