package com.galtenor.lbsdk.life;

/* 一个 activity 实例（按 hashCode 区分）的状态，status 取 LifeCycleHelper.CREATE … DESTROY */
public class ActivityRecord {

    int hashCode;
    int pid;
    String name;
    int status;

    public ActivityRecord() {
    }

    public ActivityRecord(int hashCode, int pid, String name, int status) {
        this.hashCode = hashCode;
        this.pid = pid;
        this.name = name;
        this.status = status;
    }

    @Override
    public String toString() {
        return "ActivityRecord{" + name + ", hashCode=" + hashCode + ", pid=" + pid + ", status=" + status + "}";
    }
}
