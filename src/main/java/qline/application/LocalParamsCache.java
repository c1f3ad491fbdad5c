/*
 * Caches named parameter values and returns a sentinel for absent names, so stored nulls stay
 * distinguishable.
 */
package qline.application;

import qline.basics.Record;

public class LocalParamsCache{
    public final static Object PARAM_NOT_FOUND=new Object();
    private Record cache=new Record();
    public LocalParamsCache(){}
    public Object get(String name){
        if (cache.hasField(name))return cache.get(name);
        else return PARAM_NOT_FOUND;        
    }
    public void put(String name,Object o){
        cache.put(name,o);
        // Drops every cached dotted prefix: putting "a.b.c" removes "a" and "a.b", while empty
        // segments are skipped.
        int start=0;
        while(true){
               int stop=name.indexOf('.',start);
               if (stop==-1)break;
               if (start!=stop)cache.removeField(name.substring(0,stop));
               start=stop+1;
        }   
    }
}
