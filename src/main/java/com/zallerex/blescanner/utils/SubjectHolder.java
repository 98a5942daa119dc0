/*
 * Lazily creates one PublishSubject of strings on the first getSubject call and hands back that
 * same instance afterwards.
 */
package com.zallerex.blescanner.utils;

public class SubjectHolder {
    private static io.reactivex.subjects.PublishSubject<String> subject;
    public static io.reactivex.subjects.PublishSubject<String> getSubject(){
        if(subject == null){
            subject = io.reactivex.subjects.PublishSubject.create();
        }
        return subject;
    }
}
