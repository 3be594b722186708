/*
 * Describes a locally stored set of native libraries: a version, a file list, a matching MD5 list,
 * the name to load and its parent directory. Every getter returns "" in place of null, so an unset
 * field looks the same as an empty one. The two lists are single strings, and the separator and
 * the pairing of files with MD5s are decided by the code that fills them.
 */
package com.obrevo.entities;

public class LocalSuperResolutionSoInfo {

    private String version;
    private String soFileList;
    private String soFileMD5List;
    private String loadSoName;
    private String soParendDir;

    public String getVersion() {
        return version==null?"":version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSoFileList() {
        return soFileList==null?"":soFileList;
    }

    public void setSoFileList(String soFileList) {
        this.soFileList = soFileList;
    }

    public String getSoFileMD5List() {
        return soFileMD5List==null?"":soFileMD5List;
    }

    public void setSoFileMD5List(String soFileMD5List) {
        this.soFileMD5List = soFileMD5List;
    }

    public String getLoadSoName() {
        return loadSoName==null?"":loadSoName;
    }

    public void setLoadSoName(String loadSoName) {
        this.loadSoName = loadSoName;
    }

    public String getSoParendDir() {
        return soParendDir==null?"":soParendDir;
    }

    public void setSoParendDir(String soParendDir) {
        this.soParendDir = soParendDir;
    }
}
