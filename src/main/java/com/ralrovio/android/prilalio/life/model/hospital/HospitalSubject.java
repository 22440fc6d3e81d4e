/*
 * Department group: a group name plus its departments, each tied to a hospital id and marked by
 * deptSpecial.
 */
package com.ralrovio.android.prilalio.life.model.hospital;

import java.util.List;

/**
 * desc : 医院科室信息
 */
public class HospitalSubject {
    public String deptName;
    public List<DeptS> depts;

    public static class DeptS {
        public int deptSpecial; // int 0专科1特色
        public String deptName;//sta科室名称
        public String deptCode;//sta科室编码
        public String deptPostion;//科室位置
        public String hospitalId;//医院id
    }
}
