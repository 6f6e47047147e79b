/*
 * Holds one box as read from the server: its identity, open state, position and contact, plus its
 * list of doors. Most fields have getters only; a door's on-screen selection and its lock's
 * openStatus are the two values that can be changed locally without a new fetch. DoorListBean and
 * LockBean each write themselves to a Parcel and read back in the same field order, so a door
 * travels with its lock inside an Intent bundle.
 */
package cn.dalvovia.smartgj.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One box with its doors (box/find/one). A door's lock is null while no lock is bound to it.
 * Doors go to RepairActivity in bundles, so DoorListBean and its LockBean are Parcelable;
 * checked is the door's selection on screen, not sent by the server.
 */
public class BoxDetailBean {
    private int id;
    private String serialNo;
    private String openStatus;
    private String openType;
    private String location;
    /**
     * Both coordinates are primitives, so they read as 0.0 when the reply leaves them out.
     */
    private double latitude;
    private double longitude;
    /**
     * Stays null when the reply has no contact, so check it before calling getName or getTel.
     */
    private LinkmanBean linkman;
    private List<DoorListBean> doorList;

    public int getId() {
        return id;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getOpenStatus() {
        return openStatus;
    }

    public String getOpenType() {
        return openType;
    }

    public String getLocation() {
        return location;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public LinkmanBean getLinkman() {
        return linkman;
    }

    public List<DoorListBean> getDoorList() {
        return doorList;
    }

    public static class LinkmanBean {
        private String name;
        private String tel;

        public String getName() {
            return name;
        }

        public String getTel() {
            return tel;
        }
    }

    /**
     * Element of account/findEngineer/byBoxes and account/findManager/byBoxes; no caller reads a
     * member.
     */
    public static class MaintainersBean {
    }

    /**
     * One door of the box. Its Parcel layout is id, name, lock, checked, and the constructor must
     * read in exactly the order writeToParcel writes, or each field receives another field's
     * bytes.
     */
    public static class DoorListBean implements Parcelable {
        private int id;
        private String name;
        private LockBean lock;
        private boolean checked;

        protected DoorListBean(Parcel in) {
            id = in.readInt();
            name = in.readString();
            // writeParcelable records a null marker for a missing lock, so a door without a lock
            // reads back with lock still null.
            lock = in.readParcelable(LockBean.class.getClassLoader());
            // checked travels as one byte, 1 for true and 0 for false; any non-zero byte reads
            // back as true.
            checked = in.readByte() != 0;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public LockBean getLock() {
            return lock;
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
            dest.writeString(name);
            // flags are passed on so that the lock is written under the same rules as its door.
            dest.writeParcelable(lock, flags);
            dest.writeByte((byte) (checked ? 1 : 0));
        }

        @Override
        public int describeContents() {
            // 0 because no file descriptors are written.
            return 0;
        }

        /**
         * The platform finds this field by its exact name when it rebuilds doors from a bundle;
         * newArray sizes the typed arrays it needs for lists.
         */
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

        /**
         * The lock bound to a door. It writes three strings in the order serialNo, openStatus,
         * mac, and its constructor must read them back in that same order.
         */
        public static class LockBean implements Parcelable {
            private String serialNo;
            private String openStatus;
            private String mac;

            protected LockBean(Parcel in) {
                serialNo = in.readString();
                openStatus = in.readString();
                mac = in.readString();
            }

            public String getSerialNo() {
                return serialNo;
            }

            public String getOpenStatus() {
                return openStatus;
            }

            /**
             * The only setter in the lock, so the state shown for a lock can be updated in place.
             */
            public void setOpenStatus(String openStatus) {
                this.openStatus = openStatus;
            }

            public String getMac() {
                return mac;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(serialNo);
                dest.writeString(openStatus);
                dest.writeString(mac);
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
    }
}
