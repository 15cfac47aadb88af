/*
 * Wraps a list of chart rows. Each row is a ChartBean holding one timestamped set of integer and
 * float readings, three MeasureScopeBean scopes, a list of item normals and two boolean flags.
 * ChartBean implements MultiItemEntity and reports its position field as the item type, so code
 * that switches on getItemType picks the row layout by position. The rows are Serializable, but
 * the wrapper is not.
 */
package com.gartador.doctor.entity;

import aio.yftx.library.adapter.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

/**
 * This class is not Serializable itself, unlike ChartBean, so only the rows can go through Java
 * serialization.
 */
public class ChartInfo {

    /**
     * Null until setData is called. setData keeps the caller's list reference rather than copying
     * it.
     */
    List<ChartBean> data;

    public List<ChartBean> getData() {
        return data;
    }

    public void setData(List<ChartBean> data) {
        this.data = data;
    }


    /**
     * Static nested, so rows can be built without a ChartInfo instance.
     */
    public static class ChartBean implements MultiItemEntity, Serializable {
        int position;
        /**
         * Read and written unchanged as a long; no unit conversion happens in this class.
         */
        long createDate;
        /**
         * The integer readings default to 0 until they are set, so an unset reading cannot be told
         * apart from a real 0.
         */
        int sbp;
        int dbp;
        int status;
        int pr;
        int spo2;
        int hr;
        /**
         * The float readings default to 0f in the same way.
         */
        float temp;
        float glu;
        float assbxb;
        float flipidsTrig;
        float flipidsChol;
        float flipidsHdl;
        float flipidsLDL;
        float vldlC;
        float ai;
        float rChd;
        float gluTree;
        int gluStyle;
        /**
         * Both flags default to false. isOpen is read through isOpen() and written through
         * setOpen.
         */
        boolean handable;
        boolean isOpen;
        int measurementProject;
        String itemKey;
        /**
         * Null until setItemNormals is called; the list reference is stored as given.
         */
        List<String> itemNormals;
        /**
         * The three scopes are independent fields, each null until its own setter runs.
         */
        MeasureScopeBean scope1;
        MeasureScopeBean scope2;
        MeasureScopeBean scope3;

        @Override
        public int getItemType() {
            // Returns position itself, so two rows with the same position report the same type,
            // and setPosition changes the type a row reports.
            return position;
        }


        public void setPosition(int position) {
            this.position = position;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public boolean isHandable() {
            return handable;
        }

        public void setHandable(boolean handable) {
            this.handable = handable;
        }

        public float getGlu() {
            return glu;
        }

        public void setGlu(float glu) {
            this.glu = glu;
        }

        public int getGluStyle() {
            return gluStyle;
        }

        public void setGluStyle(int gluStyle) {
            this.gluStyle = gluStyle;
        }

        public int getHr() {
            return hr;
        }

        public void setHr(int hr) {
            this.hr = hr;
        }

        public float getTemp() {
            return temp;
        }

        public void setTemp(float temp) {
            this.temp = temp;
        }

        public int getSpo2() {
            return spo2;
        }

        public void setSpo2(int spo2) {
            this.spo2 = spo2;
        }

        public long getCreateDate() {
            return createDate;
        }

        public void setCreateDate(long createDate) {
            this.createDate = createDate;
        }

        public int getPr() {
            return pr;
        }

        public void setPr(int pr) {
            this.pr = pr;
        }

        public int getSbp() {
            return sbp;
        }

        public void setSbp(int sbp) {
            this.sbp = sbp;
        }

        public int getDbp() {
            return dbp;
        }

        public void setDbp(int dbp) {
            this.dbp = dbp;
        }

        public float getAssbxb() {
            return assbxb;
        }

        public void setAssbxb(float assbxb) {
            this.assbxb = assbxb;
        }

        public float getFlipidsTrig() {
            return flipidsTrig;
        }

        public void setFlipidsTrig(float flipidsTrig) {
            this.flipidsTrig = flipidsTrig;
        }

        public float getFlipidsChol() {
            return flipidsChol;
        }

        public void setFlipidsChol(float flipidsChol) {
            this.flipidsChol = flipidsChol;
        }

        public float getFlipidsHdl() {
            return flipidsHdl;
        }

        public void setFlipidsHdl(float flipidsHdl) {
            this.flipidsHdl = flipidsHdl;
        }

        public float getFlipidsLDL() {
            return flipidsLDL;
        }

        public void setFlipidsLDL(float flipidsLDL) {
            this.flipidsLDL = flipidsLDL;
        }

        public float getGluTree() {
            return gluTree;
        }

        public void setGluTree(float gluTree) {
            this.gluTree = gluTree;
        }

        public float getVldlC() {
            return vldlC;
        }

        public void setVldlC(float vldlC) {
            this.vldlC = vldlC;
        }

        public float getAi() {
            return ai;
        }

        public void setAi(float ai) {
            this.ai = ai;
        }

        /**
         * The accessor pair keeps the lower-case r in getrChd and setrChd, matching the field
         * rChd.
         */
        public float getrChd() {
            return rChd;
        }

        public void setrChd(float rChd) {
            this.rChd = rChd;
        }

        /**
         * Returns the same field as getItemType.
         */
        public int getPosition() {
            return position;
        }

        public boolean isOpen() {
            return isOpen;
        }

        /**
         * Writes the isOpen field; the setter and getter are named after open, not isOpen.
         */
        public void setOpen(boolean open) {
            isOpen = open;
        }

        public int getMeasurementProject() {
            return measurementProject;
        }

        public void setMeasurementProject(int measurementProject) {
            this.measurementProject = measurementProject;
        }

        public List<String> getItemNormals() {
            return itemNormals;
        }

        public void setItemNormals(List<String> itemNormals) {
            this.itemNormals = itemNormals;
        }

        public String getItemKey() {
            return itemKey;
        }

        public void setItemKey(String itemKey) {
            this.itemKey = itemKey;
        }

        public MeasureScopeBean getScope1() {
            return scope1;
        }

        public void setScope1(MeasureScopeBean scope1) {
            this.scope1 = scope1;
        }

        public MeasureScopeBean getScope2() {
            return scope2;
        }

        public void setScope2(MeasureScopeBean scope2) {
            this.scope2 = scope2;
        }

        public MeasureScopeBean getScope3() {
            return scope3;
        }

        public void setScope3(MeasureScopeBean scope3) {
            this.scope3 = scope3;
        }
    }

}
