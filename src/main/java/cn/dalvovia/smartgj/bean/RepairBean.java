/*
 * Carries one page of fault reports together with a total count across all pages. Each report
 * keeps its kind, door ids, time, text and photo URLs as strings, plus small views of the box,
 * lock and reporting account. Every report class and nested class writes itself to a Parcel field
 * by field and reads back in the same order, so a whole report can go into an Intent bundle and be
 * rebuilt through its CREATOR.
 */
package cn.dalvovia.smartgj.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A page of repair/find: fault reports on boxes and locks. A report goes to RepairDetailActivity
 * in a bundle, so ContentBean and its nested beans are Parcelable. fileUrls holds the photo URLs,
 * tab-separated.
 */
public class RepairBean {
    /**
     * Counts every page, not just the rows in content; a page of 10 rows can arrive with
     * totalElements 37.
     */
    private int totalElements;
    private List<ContentBean> content;

    public int getTotalElements() {
        return totalElements;
    }

    public List<ContentBean> getContent() {
        return content;
    }

    public static class ContentBean implements Parcelable {
        private String type;
        /**
         * Kept as one string exactly as the server sends it, not as a list of ids.
         */
        private String doorIds;
        private String occurTime;
        private String detail;
        /**
         * Splitting on the tab character separates the URLs, so "a.jpg\tb.jpg" gives two entries.
         */
        private String fileUrls;
        private BoxBean box;
        private LockBean lock;
        private AccountBean account;

        /**
         * Reads the five strings first, then box, lock and account, in writeToParcel's order; a
         * mismatch would shift every later field.
         */
        protected ContentBean(Parcel in) {
            type = in.readString();
            doorIds = in.readString();
            occurTime = in.readString();
            detail = in.readString();
            fileUrls = in.readString();
            // Each nested bean reads back as null when null was written, so a report without a box
            // still round-trips.
            box = in.readParcelable(BoxBean.class.getClassLoader());
            lock = in.readParcelable(LockBean.class.getClassLoader());
            account = in.readParcelable(AccountBean.class.getClassLoader());
        }

        public String getType() {
            return type;
        }

        public String getDoorIds() {
            return doorIds;
        }

        public String getOccurTime() {
            return occurTime;
        }

        public String getDetail() {
            return detail;
        }

        public String getFileUrls() {
            return fileUrls;
        }

        public BoxBean getBox() {
            return box;
        }

        public LockBean getLock() {
            return lock;
        }

        public AccountBean getAccount() {
            return account;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeString(doorIds);
            dest.writeString(occurTime);
            dest.writeString(detail);
            dest.writeString(fileUrls);
            // flags are passed on to each nested bean.
            dest.writeParcelable(box, flags);
            dest.writeParcelable(lock, flags);
            dest.writeParcelable(account, flags);
        }

        @Override
        public int describeContents() {
            // 0 because no file descriptors are written.
            return 0;
        }

        /**
         * Rebuilds reports taken out of a bundle; newArray sizes typed arrays for lists.
         */
        public static final Creator<ContentBean> CREATOR = new Creator<ContentBean>() {
            @Override
            public ContentBean createFromParcel(Parcel in) {
                return new ContentBean(in);
            }

            @Override
            public ContentBean[] newArray(int size) {
                return new ContentBean[size];
            }
        };

        /**
         * The box named in a report. It writes serialNo then location and reads them back in that
         * order.
         */
        public static class BoxBean implements Parcelable {
            private String serialNo;
            private String location;

            protected BoxBean(Parcel in) {
                serialNo = in.readString();
                location = in.readString();
            }

            public String getSerialNo() {
                return serialNo;
            }

            public String getLocation() {
                return location;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(serialNo);
                dest.writeString(location);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<BoxBean> CREATOR = new Creator<BoxBean>() {
                @Override
                public BoxBean createFromParcel(Parcel in) {
                    return new BoxBean(in);
                }

                @Override
                public BoxBean[] newArray(int size) {
                    return new BoxBean[size];
                }
            };
        }

        /**
         * The lock named in a report; only its serial number crosses the Parcel.
         */
        public static class LockBean implements Parcelable {
            private String serialNo;

            protected LockBean(Parcel in) {
                serialNo = in.readString();
            }

            public String getSerialNo() {
                return serialNo;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(serialNo);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<LockBean> CREATOR = new Creator<LockBean>() {
                @Override
                public LockBean createFromParcel(Parcel in) {
                    return new LockBean(in);
                }

                @Override
                public LockBean[] newArray(int size) {
                    return new LockBean[size];
                }
            };
        }

        /**
         * The account that filed the report. It writes name then tel and reads them in that order.
         */
        public static class AccountBean implements Parcelable {
            private String name;
            private String tel;

            protected AccountBean(Parcel in) {
                name = in.readString();
                tel = in.readString();
            }

            public String getName() {
                return name;
            }

            public String getTel() {
                return tel;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(name);
                dest.writeString(tel);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<AccountBean> CREATOR = new Creator<AccountBean>() {
                @Override
                public AccountBean createFromParcel(Parcel in) {
                    return new AccountBean(in);
                }

                @Override
                public AccountBean[] newArray(int size) {
                    return new AccountBean[size];
                }
            };
        }
    }
}
