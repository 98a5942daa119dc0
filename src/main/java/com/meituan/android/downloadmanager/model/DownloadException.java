/*
 * Carries an exception between processes as a Parcelable by keeping only its class name, message
 * and a parcel-friendly copy of each stack frame, because Throwable and StackTraceElement are not
 * written to the parcel directly. The Exception constructor captures these values. writeToParcel
 * and the Parcel constructor move them across in a fixed order. get then rebuilds a live Exception
 * on the receiving side, and the nested frame type does the same for each stack element.
 */
package com.meituan.android.downloadmanager.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义对象、由于进程间传递异常{@link Throwable}
 * 堆栈对象{@link StackTraceElement}不支持序列化
 * 需要做单独处理
 */
public class DownloadException implements Parcelable {


    public static final Creator<DownloadException> CREATOR = new Creator<DownloadException>() {
        public DownloadException createFromParcel(Parcel in) {
            return new DownloadException(in);
        }

        public DownloadException[] newArray(int size) {
            return new DownloadException[size];
        }
    };

    private List<StackTraceElementCustom> stacktraceList = new ArrayList<>();
    private String exceptionClass;
    private String msg;

    /**
     * Reads the fields in exactly the order writeToParcel writes them: frame list, class name,
     * message. Changing one side without the other misreads the parcel.
     */
    protected DownloadException(Parcel in) {
        stacktraceList = in.createTypedArrayList(StackTraceElementCustom.CREATOR);
        exceptionClass = in.readString();
        msg = in.readString();
    }

    public DownloadException(Exception e) {
        this.exceptionClass = e.getClass().getName();
        this.msg = e.getMessage();
        for (StackTraceElement element : e.getStackTrace()) {
            stacktraceList.add(new StackTraceElementCustom(element));
        }
    }

    /**
     * Loads the recorded class by name and calls its String constructor with the message. If the
     * class cannot be loaded, has no such constructor or fails to construct, an UnKnowException
     * with the same message is used instead, so the result is never null. Either way the recorded
     * frames become its stack trace.
     */
    public Exception get() {
        Exception exception = null;
        try {
            Class clazz = Class.forName(exceptionClass);
            exception = (Exception) clazz.getConstructor(new Class[]{String.class})
                    .newInstance(new Object[]{msg});
        } catch (Throwable e) {
            e.printStackTrace();
            exception = new UnKnowException(msg);
        }
        StackTraceElement[] elements = new StackTraceElement[stacktraceList.size()];
        for (int i = 0; i < stacktraceList.size(); i++) {
            elements[i] = stacktraceList.get(i).toStackTraceElement();
        }
        exception.setStackTrace(elements);
        return exception;
    }


    public String getExceptionClass() {
        return exceptionClass;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(stacktraceList);
        dest.writeString(exceptionClass);
        dest.writeString(msg);
    }


    /**
     * Parcelable copy of one stack frame, holding its class, method, file and line number.
     */
    private static class StackTraceElementCustom implements Parcelable {

        public static final Creator<StackTraceElementCustom> CREATOR = new Creator<StackTraceElementCustom>() {
            public StackTraceElementCustom createFromParcel(Parcel in) {
                return new StackTraceElementCustom(in);
            }

            public StackTraceElementCustom[] newArray(int size) {
                return new StackTraceElementCustom[size];
            }
        };
        private String className;
        private String methodName;
        private String fileName;
        private int lineNumber;

        public StackTraceElementCustom(StackTraceElement element) {
            // Reads the private declaringClass field by reflection. If that fails, the class name
            // falls back to an empty string, because StackTraceElement's constructor rejects a
            // null class name and toStackTraceElement would otherwise throw.
            try {
                Field declaringClassFiled = element.getClass()
                        .getDeclaredField("declaringClass");
                declaringClassFiled.setAccessible(true);
                className = (String) declaringClassFiled.get(element);
            } catch (Exception e) {
                e.printStackTrace();
                className = className == null ? "" : className;
            }
            methodName = element.getMethodName();
            fileName = element.getFileName();
            lineNumber = element.getLineNumber();
        }

        public StackTraceElement toStackTraceElement() {
            return new StackTraceElement(className, methodName, fileName, lineNumber);
        }

        /**
         * Field order mirrors writeToParcel below.
         */
        protected StackTraceElementCustom(Parcel in) {
            className = in.readString();
            methodName = in.readString();
            fileName = in.readString();
            lineNumber = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(className);
            dest.writeString(methodName);
            dest.writeString(fileName);
            dest.writeInt(lineNumber);
        }
    }
}
