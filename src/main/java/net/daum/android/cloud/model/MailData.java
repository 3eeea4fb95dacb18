/*
 * Holds the fields of an outgoing mail: recipients, subject, body, an attachment list built from
 * the given models, and a key derived from a cookie value.
 */
package net.daum.android.cloud.model;

import net.daum.android.cloud.dao.DaoManager;
import net.daum.android.cloud.util.CryptoUtils;

public class MailData {
    protected String tolist;
    protected String subject;
    protected String contents;
    protected String no;
    protected String attachList;

    public MailData() {
    }

    public static MailData createModel(String tolist, String subject,
            String contents, MetaModel... metaModel) {
        MailData model = new MailData();
        // attach list 설정
        StringBuilder sb = new StringBuilder();
        // Each model adds "parentId|id,", so parents p1, p2 with ids a, b give "p1|a,p2|b," with a
        // trailing comma; no models give an empty string.
        int size = metaModel.length;
        for (int i = 0; i < size; i++) {
            sb.append(metaModel[i].getParentId()).append('|').append(metaModel[i].getId()).append(',');
        }
        model.setAttachList(sb.toString());
        model.setTolist(tolist);
        model.setContents(contents + " ");
        model.setSubject(subject);

        // no 설정: 쿠키 값의 첫 글자가 가리키는 위치 뒤부터 키 생성

        String userid = DaoManager.getInstance().getCookie("HM_CU");
        // Without the cookie, no stays null.
        if (userid != null) {
            // The first character's numeric value sets how many characters to skip: a leading '2'
            // keys from index 3 on. getNumericValue returns -1 for a character with no numeric
            // value, and then no stays null.
            int cnt = Character.getNumericValue(userid.charAt(0));
            if (cnt != -1) {
                model.setNo(CryptoUtils.generateKey(userid.substring(cnt + 1)));
            }
        }

        return model;
    }

    public String getTolist() {
        return tolist;
    }

    public String getSubject() {
        return subject;
    }

    public String getContents() {
        return contents;
    }

    public String getNo() {
        return no;
    }

    public String getAttachList() {
        return attachList;
    }

    public void setTolist(String tolist) {
        this.tolist = tolist;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public void setAttachList(String data) {
        attachList = data;
    }
}
