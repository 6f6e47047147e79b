/*
 * Carries a page of boxes with their district, contact, box lock and per-door locks, along with
 * each box's open state and selection flag. Every box and nested class flattens itself into a
 * Parcel and is rebuilt through its CREATOR, with reads in the same order as its writes, so a list
 * of boxes can cross to another screen in a bundle. Nested objects go through writeParcelable,
 * which records their class, while the door list goes through writeTypedList, which does not, so
 * each side has to use the matching read call.
 */
package cn.dalvovia.smartgj.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A page of box/find; box/find/all replies with a bare list of its ContentBean. A box's lock and
 * a door's lock are null while none is bound. The Bluetooth boxes go to EntryActivity in a
 * bundle, so ContentBean and its nested beans are Parcelable; checked is the box's selection on
 * screen, not sent by the server.
 */
public class StatusBean {
    /**
     * Null when the reply carries no content field.
     */
    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public static class ContentBean implements Parcelable {
        private int id;
        private String serialNo;
        private String location;
        private String openStatus;
        private String openType;
        /**
         * Copied as it arrives; nothing here checks it against the length of doorList.
         */
        private int lockSize;
        private DistrictBean district;
        private LinkmanBean linkman;
        /**
         * The box's own lock, kept apart from the locks of its doors.
         */
        private LockBean lock;
        private List<DoorListBean> doorList;
        private boolean checked;

        /**
         * Reads in writeToParcel's order: id, four strings, lockSize, district, linkman, lock,
         * doors, checked. A change to either side must be mirrored on the other, or every later
         * field reads the wrong bytes.
         */
        protected ContentBean(Parcel in) {
            id = in.readInt();
            serialNo = in.readString();
            location = in.readString();
            openStatus = in.readString();
            openType = in.readString();
            lockSize = in.readInt();
            // readParcelable needs a class loader that can find the class name written by
            // writeParcelable; a field written as null reads back as null.
            district = in.readParcelable(DistrictBean.class.getClassLoader());
            linkman = in.readParcelable(LinkmanBean.class.getClassLoader());
            lock = in.readParcelable(LockBean.class.getClassLoader());
            // Pairs with writeTypedList and uses DoorListBean.CREATOR for each element, because no
            // class names were written; a list written as null reads back as null.
            doorList = in.createTypedArrayList(DoorListBean.CREATOR);
            // The flag is stored as a byte, where any non-zero value means true.
            checked = in.readByte() != 0;
        }

        public int getId() {
            return id;
        }

        public String getSerialNo() {
            return serialNo;
        }

        public String getLocation() {
            return location;
        }

        public String getOpenStatus() {
            return openStatus;
        }

        public String getOpenType() {
            return openType;
        }

        public int getLockSize() {
            return lockSize;
        }

        public DistrictBean getDistrict() {
            return district;
        }

        public LinkmanBean getLinkman() {
            return linkman;
        }

        public LockBean getLock() {
            return lock;
        }

        public List<DoorListBean> getDoorList() {
            return doorList;
        }

        public boolean getChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(serialNo);
            dest.writeString(location);
            dest.writeString(openStatus);
            dest.writeString(openType);
            dest.writeInt(lockSize);
            // writeParcelable writes each nested bean's class name before its data.
            dest.writeParcelable(district, flags);
            dest.writeParcelable(linkman, flags);
            dest.writeParcelable(lock, flags);
            // Writes a count and then each door's fields with no class name.
            dest.writeTypedList(doorList);
            dest.writeByte((byte) (checked ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Rebuilds boxes when a bundle is unpacked; newArray lets the platform create typed arrays
         * for lists.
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
         * Keeps only the district's name, the single string written and read.
         */
        public static class DistrictBean implements Parcelable {
            private String name;

            protected DistrictBean(Parcel in) {
                name = in.readString();
            }

            public String getName() {
                return name;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(name);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<DistrictBean> CREATOR = new Creator<DistrictBean>() {
                @Override
                public DistrictBean createFromParcel(Parcel in) {
                    return new DistrictBean(in);
                }

                @Override
                public DistrictBean[] newArray(int size) {
                    return new DistrictBean[size];
                }
            };
        }

        /**
         * The box's contact, written and read as name then tel.
         */
        public static class LinkmanBean implements Parcelable {
            private String name;
            private String tel;

            protected LinkmanBean(Parcel in) {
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

            public static final Creator<LinkmanBean> CREATOR = new Creator<LinkmanBean>() {
                @Override
                public LinkmanBean createFromParcel(Parcel in) {
                    return new LinkmanBean(in);
                }

                @Override
                public LinkmanBean[] newArray(int size) {
                    return new LinkmanBean[size];
                }
            };
        }

        /**
         * A box's lock, and the lock of each door.
         */
        public static class LockBean implements Parcelable {
            /**
             * Written before serialNo and read back in the same order.
             */
            private String mac;
            private String serialNo;

            protected LockBean(Parcel in) {
                mac = in.readString();
                serialNo = in.readString();
            }

            public String getMac() {
                return mac;
            }

            public String getSerialNo() {
                return serialNo;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(mac);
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
         * A door reduced to its lock; whether the door has a lock is known only from lock being
         * null or not.
         */
        public static class DoorListBean implements Parcelable {
            private LockBean lock;

            protected DoorListBean(Parcel in) {
                // writeParcelable stores a null marker for a door without a lock, so this read
                // returns null for that door.
                lock = in.readParcelable(LockBean.class.getClassLoader());
            }

            public LockBean getLock() {
                return lock;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeParcelable(lock, flags);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<DoorListBean> CREATOR = new Creator<DoorListBean>() {
                @Override
                public DoorListBean createFromParcel(Parcel in) {
                    return new DoorListBean(in);
                }

                @Override
                public DoorListBean[] newArray(int size) {
                    return new DoorListBean[size];
                }
            };
        }
    }
}
