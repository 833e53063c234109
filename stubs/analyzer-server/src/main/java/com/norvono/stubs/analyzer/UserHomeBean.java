package com.norvono.stubs.analyzer;

import com.norvono.user.User;
import com.norvono.user.UserHome;
import com.norvono.user.UserVO;

import javax.ejb.ObjectNotFoundException;

/**
 * Stand-in for the server's user home and objects (com.norvono.user). setVO keeps the record in
 * memory for as long as the server runs.
 */
class UserHomeBean extends StubHome implements UserHome {
    UserHomeBean(AnalyzerData data) {
        super(data);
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

        public void setVO(UserVO vo) {
            synchronized (home.data) {
                home.data.users.put((String)primaryKey, new UserVO(vo.getId(), (String)primaryKey, vo.getPreferences()));
            }
        }
    }
}
