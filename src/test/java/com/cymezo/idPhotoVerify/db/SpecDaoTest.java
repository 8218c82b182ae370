/*
 * Checks SpecDao against the app's real Room database. Each test clears the table through dao(),
 * runs its body on a worker thread through offMainThread, and asserts what the queries return. The
 * first test covers selecting and deselecting a spec, group names and lookups. The second covers
 * inserting an existing spec id, which replaces the row and drops its selection, and the null or
 * zero that missing ids give.
 */
package com.cymezo.idPhotoVerify.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpecDaoTest {

    /**
     * Only id, name and group vary; the fixed sizes let the list-valued columns be compared after
     * reading them back.
     */
    private static SpecsInfoBean spec(int id, String name, String group) {
        SpecsInfoBean bean = new SpecsInfoBean();
        bean.setSpecId(id);
        bean.setSpecName(name);
        bean.setGroupName(group);
        bean.setPpi(300);
        bean.setFileSize(Arrays.asList(10, 40));
        bean.setPxSize(Arrays.asList(295, 413));
        bean.setMmSize(Arrays.asList(25, 35));
        return bean;
    }

    /** Room refuses the main thread, as the app's repositories do their work on Dispatchers.IO. */
    private static void offMainThread(Runnable body) throws Exception {
        // get waits for the body and rethrows a failed assertion wrapped in ExecutionException, so
        // the test still fails.
        Executors.newSingleThreadExecutor().submit(body).get();
    }

    /** The database is one instance per process, so each test starts from an empty table. */
    private static SpecDao dao() {
        SpecDao dao = IdPhotoDataBase.Companion.getDatabase(RuntimeEnvironment.getApplication()).specDao();
        dao.deleteAll();
        return dao;
    }

    @Test
    public void catalogueSelectionAndGroups() throws Exception {
        offMainThread(this::catalogue);
    }

    private void catalogue() {
        SpecDao dao = dao();
        dao.insertAll(Arrays.asList(spec(1, "一寸", "常用"), spec(2, "二寸", "常用"), spec(3, "护照", "出入境")));

        // select returns the number of rows changed: 1 for an existing id, and 0 for the unknown
        // id 99 below.
        assertEquals(1, dao.select(2));
        List<SpecsInfoBean> selected = dao.findSelected();
        assertEquals(1, selected.size());
        assertEquals("二寸", selected.get(0).getSpecName());
        assertEquals(Arrays.asList(295, 413), selected.get(0).getPxSize());

        assertEquals(1, dao.deselect(2));
        assertTrue(dao.findSelected().isEmpty());
        assertFalse(dao.findBySpecId(2).isSelected());

        // Three specs in two groups give two names, asserted in the order the specs were inserted.
        assertEquals(Arrays.asList("常用", "出入境"), dao.findGroupNames());
        assertEquals(2, dao.findByGroupName("常用").size());
        assertEquals(0, dao.select(99));
    }

    @Test
    public void replaceOnSameKeyAndMissingSpec() throws Exception {
        offMainThread(this::replace);
    }

    private void replace() {
        SpecDao dao = dao();
        dao.insert(spec(5, "签证", "出入境"));
        dao.select(5);
        // The same spec id with a new group replaces the row rather than adding a second one, and
        // the replacement is not selected.
        dao.insert(spec(5, "签证", "签证"));
        assertEquals(1, dao.findAll().size());
        assertEquals("签证", dao.findBySpecId(5).getGroupName());
        assertFalse(dao.findBySpecId(5).isSelected());
        assertNull(dao.findBySpecId(6));
        // deleteAll returns the count it removed: only the one replaced row is left.
        assertEquals(1, dao.deleteAll());
    }
}
