package com.norvono.stubs.analyzer;

import com.norvono.user.User;
import com.norvono.user.UserHome;
import com.norvono.user.UserVO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.ObjectNotFoundException;

/**
 * Stand-in for the server's user home and objects (com.norvono.user). setVO keeps the record in
 * memory and, when a file is given, the users' preference strings in that file, which the next
 * run reads back (as the server's database would keep them).
 */
class UserHomeBean extends StubHome implements UserHome {
    private final File file;

    UserHomeBean(AnalyzerData data, File file) throws IOException {
        super(data);
        this.file = file;
        if (file != null && file.isFile()) {
            Properties stored = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                stored.load(in);
            }
            for (String name : stored.stringPropertyNames()) {
                UserVO vo = data.users.get(name);
                if (vo != null) {
                    data.users.put(name, new UserVO(vo.getId(), name, stored.getProperty(name)));
                }
            }
        }
    }

    /** Writes every user's preference string to the file, if there is one; the caller holds data. */
    void store() throws RemoteException {
        if (file == null) {
            return;
        }
        Properties stored = new Properties();
        for (UserVO vo : data.users.values()) {
            stored.setProperty(vo.getUserName(), vo.getPreferences() == null ? "" : vo.getPreferences());
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            stored.store(out, "preferences of the analyzer stand-in's users");
        } catch (IOException e) {
            throw new RemoteException("user preferences not stored in " + file, e);
        }
    }

    public User findByNameAndPassword(String dataSource, String userName, String password)
        throws ObjectNotFoundException {
        synchronized (data) {
            if (userName == null || password == null || !password.equals(data.passwords.get(userName)))
                throw new ObjectNotFoundException("unknown user name or wrong password");
        }
        return new UserBean(this, userName);
    }

    static class UserBean extends StubObject implements User {
        UserBean(StubHome home, String userName) {
            super(home, userName);
        }

        public UserVO getVO() {
            synchronized (home.data) {
                UserVO vo = home.data.users.get(primaryKey);
                return new UserVO(vo.getId(), vo.getUserName(), vo.getPreferences());
            }
        }

        public void setVO(UserVO vo) throws RemoteException {
            synchronized (home.data) {
                home.data.users.put((String)primaryKey, new UserVO(vo.getId(), (String)primaryKey, vo.getPreferences()));
                ((UserHomeBean) home).store();
            }
        }
    }
}
