/*
 * Holds one lesson's start and end dates and its summary, location and teacher, is ordered by
 * start time, and is passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor handle the same five values in the same order: start millis, end millis,
 * summary, location, teacher. Dates are stored and returned by reference, so changing a Date you
 * got from the lesson also changes the lesson.
 */
package ch.garsadex.timetables.lesson;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public final class Lesson implements Parcelable, Comparable {
    /**
     * Android looks up this public static field named CREATOR to rebuild Lesson objects from a
     * Parcel.
     */
    public static final LessonCreator CREATOR = new LessonCreator();
    private Date start;
    private Date end;
    private String summary;
    private String location;
    private String teacher;

    /**
     * Must read in exactly the order writeToParcel writes. Swapping the two longs or any two
     * strings would silently put values in the wrong fields.
     */
    public Lesson(final Parcel parcel) {
        this();
        this.start = new Date(parcel.readLong());
        this.end = new Date(parcel.readLong());
        this.summary = parcel.readString();
        this.location = parcel.readString();
        this.teacher = parcel.readString();
    }

    public Lesson(final Date start, final Date end, final String summary, final String location, final String teacher) {
        this();
        this.start = start;
        this.end = end;
        this.summary = summary;
        this.location = location;
        this.teacher = teacher;
    }

    /**
     * Sets both dates to the moment of construction and all strings to empty. The other
     * constructors call this first and then overwrite every field.
     */
    public Lesson() {
        this.start = new Date();
        this.end = new Date();
        this.summary = "";
        this.location = "";
        this.teacher = "";
    }

    public int compareByStart(final Lesson other) {
        return this.start.compareTo(other.start);
    }

    public final Date getStart() {
        return this.start;
    }

    public final void setSummary(final String summary) {
        this.summary = summary;
    }

    public final void setStart(final Date start) {
        this.start = start;
    }

    public final Date getEnd() {
        return this.end;
    }

    public final void setLocation(final String location) {
        this.location = location;
    }

    public final void setEnd(final Date end) {
        this.end = end;
    }

    public final String getSummary() {
        return this.summary;
    }

    public final void setTeacher(final String teacher) {
        this.teacher = teacher;
    }

    @Override
    public int compareTo(final Object other) {
        // An argument that is not a Lesson throws ClassCastException. Only start times are
        // compared, so two lessons with the same start compare as 0, whatever their end times.
        return this.compareByStart((Lesson) other);
    }

    public final String getLocation() {
        return this.location;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public final String getTeacher() {
        return this.teacher;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeLong(this.start.getTime());
        parcel.writeLong(this.end.getTime());
        parcel.writeString(this.summary);
        parcel.writeString(this.location);
        parcel.writeString(this.teacher);
    }

    public static final class LessonCreator implements Parcelable.Creator {
        private LessonCreator() {
        }

        public Lesson fromParcel(final Parcel parcel) {
            return new Lesson(parcel);
        }

        public Lesson[] createArray(final int size) {
            return new Lesson[size];
        }

        @Override
        public Object createFromParcel(final Parcel parcel) {
            return fromParcel(parcel);
        }

        @Override
        public Object[] newArray(final int size) {
            return createArray(size);
        }
    }
}
