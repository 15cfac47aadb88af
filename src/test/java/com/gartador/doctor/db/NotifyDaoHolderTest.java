/*
 * Uses the notify DAO from the NotifyDaoHolder singleton directly, writing beans the way the push
 * receiver does and reading them with the notification list's query. It checks the filter by
 * doctor, the order by descending id, and that a read flag written back through createOrUpdate
 * stays set.
 */
package com.gartador.doctor.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gartador.doctor.entity.NotifyBean;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Received notifications are kept per doctor, newest first, and stay read once opened. */
@RunWith(RobolectricTestRunner.class)
public class NotifyDaoHolderTest {

    @Test
    public void storesReadsByDoctorAndMarksRead() throws Exception {
        Dao<NotifyBean, Integer> dao = NotifyDaoHolder.getInstance().getNotifyDao();
        // as JPushReceiver stores what arrives
        dao.createOrUpdate(notify(1, "1", "优惠券到账"));
        // This is doctor 2's row, which byDoctor must leave out.
        dao.createOrUpdate(notify(2, "2", "别的医生的通知"));
        dao.createOrUpdate(notify(3, "1", "检测报告提醒"));

        List<NotifyBean> mine = byDoctor(dao, 1);
        assertEquals(2, mine.size());
        // Ids 1 and 3 belong to doctor 1, and the descending id order puts 3 first.
        assertEquals("检测报告提醒", mine.get(0).getTitle());

        // as NotifyListFragment marks an opened one read
        NotifyBean opened = mine.get(1);
        // mine.get(1) is id 1; createOrUpdate with an existing id updates that row, so the size
        // stays 2.
        opened.setRead(true);
        dao.createOrUpdate(opened);

        mine = byDoctor(dao, 1);
        assertEquals(2, mine.size());
        assertTrue(mine.get(1).isRead());
        assertFalse(mine.get(0).isRead());
    }

    /** The query NotifyListFragment.loadNotifies makes. */
    private static List<NotifyBean> byDoctor(Dao<NotifyBean, Integer> dao, int doctorId) throws Exception {
        // orderBy with false sorts descending, and doctorId is stored as a string, so the int is
        // compared through String.valueOf.
        return dao.queryBuilder().orderBy("id", false).where().eq("doctorId", String.valueOf(doctorId)).query();
    }

    private static NotifyBean notify(int id, String doctorId, String title) {
        NotifyBean bean = new NotifyBean();
        bean.setId(id);
        bean.setDoctorId(doctorId);
        bean.setType("3");
        bean.setTitle(title);
        // Offsetting the time by the id gives each bean a distinct time in the same order as the
        // ids.
        bean.setMsgTime(1700000000000L + id);
        return bean;
    }
}
