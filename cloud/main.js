// Cloud code of the local Parse server. An admin's posts and dates query is an "or" of one query
// without constraints, {"$or": [{}]}, which matches everything; parse-server's PostgreSQL adapter
// turns the empty clause into invalid SQL, so such an "or" is dropped before the query runs.
for (const className of ['Post', 'Dates']) {
  Parse.Cloud.beforeFind(className, request => {
    const where = request.query._where;
    if (where.$or && where.$or.some(clause => Object.keys(clause).length === 0)) {
      delete where.$or;
    }
    return request.query;
  });
}
