package com.melvarel.levelwatch;

import android.app.Application;

/**
 * One instance per process; the values are kept only in memory and are lost when the process ends.
 */
public class Globalni extends Application {
int adresa=0;   //adresa naprave
int meritev=0;  //meritev
int stevec=0;   //stevec za stevcanje meritev

    public void setGlobal(int a,int m,int s){   //metoda za nastavljanje globalnih spremenljivk
    adresa=a;
    meritev=m;
    stevec=s;
    }
    public int getGlobalAdresa(){
    return adresa;
    }
    public int getGlobalMeritev(){
    return meritev;
    }
    public int getGlobalStevec(){
    return stevec;
    }
}
